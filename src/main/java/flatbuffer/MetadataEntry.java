package flatbuffer;

/**
 * One emoji entry of the metadata list: id (field 0), width (4), height (5), flags (6) and
 * codepoints (7).
 */
public final class MetadataEntry extends FlatTable {
}
