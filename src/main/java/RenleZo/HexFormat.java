package RenleZo;

final class HexFormat {
    private HexFormat() {
    }

    /**
     * Same output as KeyEncoder.encode: upper-case hex of the first len bytes.
     */
    static void appendHex(byte[] data, int len, BinaryOutput out) {
        KeyEncoder.encode(data, len, out);
    }
}
