package RenleZo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

// A growing byte buffer, also used to build text.
class BinaryOutput extends ByteArrayOutputStream {
    // the internal buffer: size() bytes of it are written
    byte[] getBytes() {
        // Not a copy: it is longer than size(), and a later write that grows the buffer leaves it
        // stale.
        return buf;
    }

    int length() {
        return size();
    }

    void append(byte[] data) {
        writeBytes(data);
    }

    void append(String text) {
        // Always UTF-8, the charset asString decodes with.
        writeBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    void append(int value) {
        // Written as decimal text: 65 appends "65", not one byte.
        append(String.valueOf(value));
    }

    void put(byte[] data) {
        writeBytes(data);
    }

    void putBytes(byte[] data, int length) {
        write(data, 0, length);
    }

    void write(byte[] data, int length) {
        write(data, 0, length);
    }

    boolean matches(byte[] data, int length) {
        // Equal only if exactly length bytes are written and they match data.
        return size() == length && Arrays.equals(buf, 0, length, data, 0, length);
    }

    String asString() {
        return toString(StandardCharsets.UTF_8);
    }

    String getText() {
        return asString();
    }
}
