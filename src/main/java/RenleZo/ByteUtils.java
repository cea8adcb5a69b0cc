package RenleZo;

import java.util.Arrays;

final class ByteUtils {
    private ByteUtils() {
    }

    static byte[] copyRange(byte[] buf, int start, int length) {
        return Arrays.copyOfRange(buf, start, start + length);
    }
}
