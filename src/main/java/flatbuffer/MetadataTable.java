package flatbuffer;

/**
 * The emoji metadata list: version (field 0) and the vector of entries (field 1).
 */
public final class MetadataTable extends FlatTable {

    /** Number of entries in the list. */
    public final int listLength() {
        int fieldOffset = offset(6);
        if (fieldOffset == 0) {
            return 0;
        }
        int vectorPosition = fieldOffset + position;
        return buffer.getInt(vectorPosition + buffer.getInt(vectorPosition));
    }
}
