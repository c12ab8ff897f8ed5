package flatbuffer;

import java.nio.ByteBuffer;

/**
 * A FlatBuffers table at a position of a little-endian buffer.
 */
public class FlatTable {

    public int position;
    public ByteBuffer buffer;

    public void assign(int position, ByteBuffer buffer) {
        this.position = position;
        this.buffer = buffer;
    }

    /**
     * Offset of a field, relative to the table, from the table's vtable; 0 when the field is
     * absent. vtableOffset is 4 for the first field, 6 for the second, and so on.
     */
    public final int offset(int vtableOffset) {
        int vtable = position - buffer.getInt(position);
        return vtableOffset < buffer.getShort(vtable) ? buffer.getShort(vtable + vtableOffset) : 0;
    }
}
