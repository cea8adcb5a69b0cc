package RenleZo;

final class HexUtils {
    private HexUtils() {
    }

    static String toHex(byte[] bytes) {
        // Upper-case with no separators, so {0x0A, 0xFF} gives "0AFF".
        return java.util.HexFormat.of().withUpperCase().formatHex(bytes);
    }
}
