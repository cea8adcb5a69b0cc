package RenleZo;

import java.util.Arrays;

final class ByteArrays {
    private ByteArrays() {
    }

    /**
     * Bounds are checked first, so a region running past either array gives false, not an
     * exception.
     */
    static boolean regionMatches(byte[] a, int aPos, byte[] b, int bPos, int length) {
        return aPos + length <= a.length && bPos + length <= b.length
                && Arrays.equals(a, aPos, aPos + length, b, bPos, bPos + length);
    }

    // The position of the first occurrence of pattern in data, or -1.
    static int indexOf(byte[] data, byte[] pattern) {
        // An empty pattern matches at 0.
        for (int i = 0; i + pattern.length <= data.length; i++)
            if (regionMatches(data, i, pattern, 0, pattern.length))
                return i;
        return -1;
    }
}
