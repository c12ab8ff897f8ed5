/*
 * Finds the emoji metadata FlatBuffer inside an OpenType font buffer. read walks the table
 * directory to find the meta table, then walks that table's data maps to find the emoji entry. It
 * returns a MetadataTable positioned at the FlatBuffer's root, and any lookup that finds nothing
 * ends in an IOException. ByteReader reads big-endian fields, as the font format requires.
 */
package emoji;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import flatbuffer.MetadataTable;

public final class MetadataReader {

    public static final class ByteReader {
        public final ByteBuffer buffer;

        public ByteReader(ByteBuffer buffer) {
            this.buffer = buffer;
            buffer.order(ByteOrder.BIG_ENDIAN);
        }

        public final long readUnsignedInt() {
            // The mask keeps the int's 32 bits as an unsigned long, so a stored 0xFFFFFFF0 reads
            // as 4294967280 rather than -16.
            return ((long) this.buffer.getInt()) & 4294967295L;
        }

        public final void skip(int byteCount) {
            ((Buffer) buffer).position(buffer.position() + byteCount);
        }
    }

    public static MetadataTable read(ByteBuffer buffer) throws IOException {
        // A duplicate is read so the caller's buffer position does not move.
        ByteBuffer readBuffer = buffer.duplicate();
        ByteReader reader = new ByteReader(readBuffer);
        // Skips the 4-byte version at the start of the font header.
        reader.skip(4);
        int tableCount = readBuffer.getShort() & 0xffff;
        // A count above 100 tables is rejected as unreadable.
        if (tableCount > 100) {
            throw new IOException("Cannot read metadata.");
        }
        // Skips the three 16-bit search fields that follow the table count.
        reader.skip(6);
        int groupIndex = 0;
        int tableIndex = 0;
        long metaOffset;
        // Look up the font table with tag 'meta'
        while (true) {
            if (tableIndex >= tableCount) {
                metaOffset = -1L;
                break;
            }
            // Each 16-byte table record holds tag, checksum, offset and length; only the tag and
            // offset are kept.
            int tag = reader.buffer.getInt();
            reader.skip(4);
            metaOffset = reader.readUnsignedInt();
            reader.skip(4);
            if (1835365473 == tag) {
                break;
            }
            tableIndex++;
        }
        if (metaOffset != -1L) {
            // skip is relative, so the distance from the current position to the table's start is
            // passed.
            reader.skip((int) (metaOffset - reader.buffer.position()));
            // Skips the meta header's version, flags and reserved fields to reach the data map
            // count.
            reader.skip(12);
            long groupCount = reader.readUnsignedInt();
            // Look up the data block with tag 'Emji' or 'emji'
            while (groupIndex < groupCount) {
                int tag = reader.buffer.getInt();
                long dataOffset = reader.readUnsignedInt();
                // Each map entry is tag, offset and length; the length is read and discarded.
                reader.readUnsignedInt();
                if (1164798569 != tag && 1701669481 != tag) {
                    groupIndex++;
                    continue;
                }
                ((Buffer) readBuffer).position((int) (dataOffset + metaOffset));
                MetadataTable metadataList = new MetadataTable();
                // The FlatBuffer data is little-endian, unlike the font's big-endian fields.
                readBuffer.order(ByteOrder.LITTLE_ENDIAN);
                // The first int here is the root table's offset from this position.
                int rootOffset = readBuffer.getInt(readBuffer.position());
                metadataList.assign(readBuffer.position() + rootOffset, readBuffer);
                return metadataList;
            }
        }
        throw new IOException("Cannot read metadata.");
    }
}
