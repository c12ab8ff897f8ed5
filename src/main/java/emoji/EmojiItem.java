/*
 * Reads one emoji's metadata from a FlatBuffer held by MetadataRepo, chosen by its index in the
 * repo's metadata list. reader() finds the item table for that index and points a per-thread
 * MetadataEntry at it. The getters and codepoint accessors read fields from that entry and return
 * 0 when a field is absent. EmojiSpan and EmojiTypefaceSpan use the repo and index to size and
 * draw the glyph.
 */
package emoji;

import java.nio.ByteBuffer;

import flatbuffer.FlatTable;
import flatbuffer.MetadataEntry;

public final class EmojiItem {
    /**
     * One reusable entry per thread: each reader() call on a thread repoints the same object, so a
     * result stays valid only until that thread's next reader() call on any EmojiItem.
     */
    public static final ThreadLocal<MetadataEntry> readerCache = new ThreadLocal<>();

    public volatile int hint = 0;

    // FlatBuffer Table for the metadata.
    public final MetadataRepo table;

    // Index of the metadata in the metadata list.
    public final int index;

    public EmojiItem(MetadataRepo table, int index) {
        this.table = table;
        this.index = index;
    }

    public final MetadataEntry reader() {
        MetadataEntry entry = readerCache.get();
        if (entry == null) {
            entry = new MetadataEntry();
            readerCache.set(entry);
        }

        FlatTable list = this.table.metadataList;
        int listOffset = list.offset(6);
        // When the list field is absent, the entry is returned at whatever position it last held,
        // or unassigned on the thread's first use.
        if (listOffset != 0) {
            // Follow the vector of item tables to the entry at this index
            int vectorPosition = listOffset + list.position;
            // The vector's start is its stored relative offset plus 4 bytes for the length prefix,
            // and each element is a 4-byte offset; for index 2, the element sits 4 + 8 bytes past
            // the vector's offset position.
            int itemPosition = this.index * 4 + (list.buffer.getInt(vectorPosition) + vectorPosition + 4);
            // The element holds an offset relative to its own position, which gives the item
            // table's position.
            entry.assign(list.buffer.getInt(itemPosition) + itemPosition, list.buffer);
        }
        return entry;
    }

    public final short getFlags() {
        FlatTable item = this.reader();
        int fieldOffset = item.offset(14);
        short value;
        // A zero field offset means the field is absent, so 0 is returned.
        if (fieldOffset != 0) {
            ByteBuffer buffer = item.buffer;
            int position = fieldOffset + item.position;
            value = buffer.getShort(position);
        } else {
            value = 0;
        }

        return value;
    }

    public final int getId() {
        FlatTable item = this.reader();
        int fieldOffset = item.offset(4);
        int value;
        if (fieldOffset != 0) {
            ByteBuffer buffer = item.buffer;
            int position = fieldOffset + item.position;
            value = buffer.getInt(position);
        } else {
            value = 0;
        }

        return value;
    }

    public final int codepointAt(int index) {
        FlatTable item = this.reader();
        int fieldOffset = item.offset(16);
        int value;
        if (fieldOffset != 0) {
            int position = fieldOffset + item.position;
            ByteBuffer buffer = item.buffer;
            // The field stores an offset, relative to itself, to a vector of ints; after following
            // it, 4 bytes skip the length and index * 4 picks the element, so index 3 reads 16
            // bytes past the vector's start.
            position += buffer.getInt(position);
            position += 4 + index * 4;
            value = buffer.getInt(position);
        } else {
            value = 0;
        }

        return value;
    }

    public final int codepointCount() {
        FlatTable item = this.reader();
        int fieldOffset = item.offset(16);
        int count;
        if (fieldOffset != 0) {
            int position = fieldOffset + item.position;
            position += item.buffer.getInt(position);
            // The first int of the vector is its length.
            count = item.buffer.getInt(position);
        } else {
            count = 0;
        }

        return count;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(", id:");
        sb.append(Integer.toHexString(getId()));
        sb.append(", codepoints:");
        // Each codepointAt call runs reader() again and finds the item table anew; codepoints are
        // appended in hex, each followed by a space.
        int count = codepointCount();
        for (int j = 0; j < count; j++) {
            sb.append(Integer.toHexString(codepointAt(j)));
            sb.append(" ");
        }
        return sb.toString();
    }
}
