package RenleZo;

import java.io.ByteArrayOutputStream;

// Bytes of QUIC frames with variable-length integers (RFC 9000, section 16).
class FrameBuffer {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] data = new byte[0];
    private int pos;

    public void writeType(int type) {
        writeVarInt(type);
    }

    public void writeVarInt(long value) {
        // Uses the fewest of 1, 2, 4 or 8 bytes whose 6, 14, 30 or 62 value bits fit, so 300 takes
        // 2 bytes.
        int len = value < 0x40 ? 1 : value < 0x4000 ? 2 : value < 0x40000000L ? 4 : 8;
        int prefix = len == 1 ? 0 : len == 2 ? 1 : len == 4 ? 2 : 3;
        for (int i = len - 1; i >= 0; i--) {
            int b = (int) (value >>> (8 * i)) & 0xFF;
            // The top two bits of the first byte give the length, so 300 is written as 0x41 0x2C.
            out.write(i == len - 1 ? b | (prefix << 6) : b);
        }
    }

    public long readVarInt() {
        // Reads come from a snapshot of what was written, and the snapshot is refreshed only after
        // all of it has been read.
        if (pos >= data.length)
            data = out.toByteArray();
        int first = data[pos++] & 0xFF;
        // The prefix 0 to 3 gives a length of 1, 2, 4 or 8 bytes.
        int len = 1 << (first >>> 6);
        long value = first & 0x3F;
        for (int i = 1; i < len; i++)
            value = (value << 8) | (data[pos++] & 0xFF);
        return value;
    }
}
