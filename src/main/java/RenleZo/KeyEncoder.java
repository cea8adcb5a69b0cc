package RenleZo;

import java.util.Arrays;

final class KeyEncoder {
    private KeyEncoder() {
    }

    // Writes the first len bytes of data as upper-case hex, as gpg prints fingerprints and key ids.
    static void encode(byte[] data, int len, BinaryOutput out) {
        // A len beyond the length of data pads with zero bytes, which print as 00.
        out.append(HexUtils.toHex(Arrays.copyOf(data, len)));
    }
}
