package RenleZo;

import java.nio.charset.StandardCharsets;

// Reads the SSH wire format (RFC 4251, section 5): byte, boolean, uint32 and string.
class DataReader {
    private final byte[] data;
    private int pos;

    DataReader(byte[] data) {
        this.data = data;
    }

    int readByte() {
        // The mask maps the signed byte to the range 0 to 255.
        return data[pos++] & 0xFF;
    }

    boolean readBoolean() {
        return readByte() != 0;
    }

    int readInt() {
        // Big-endian: bytes 00 00 01 00 give 256. A value of 2^31 or more comes back negative.
        return readByte() << 24 | readByte() << 16 | readByte() << 8 | readByte();
    }

    String readString() {
        int len = readInt();
        // len counts bytes, not characters. A length past the end of data throws an
        // IndexOutOfBoundsException.
        String s = new String(data, pos, len, StandardCharsets.UTF_8);
        pos += len;
        return s;
    }
}
