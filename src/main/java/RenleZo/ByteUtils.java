package RenleZo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

final class ByteUtils {
    private ByteUtils() {
    }

    static byte[] copyRange(byte[] buf, int start, int length) {
        return Arrays.copyOfRange(buf, start, start + length);
    }

    /**
     * The same as copyRange: a new array, not a view of buf.
     */
    static byte[] subArray(byte[] buf, int start, int length) {
        return copyRange(buf, start, length);
    }

    static boolean arraysEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    static boolean equalsIgnoreCase(String a, String b) {
        // Two nulls are equal; a null and a non-null are not.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    static String bytesToString(byte[] data) {
        // Malformed UTF-8 turns into replacement characters rather than an error.
        return new String(data, StandardCharsets.UTF_8);
    }

    static byte[] toAsciiBytes(String text) {
        // Characters outside ASCII become '?'.
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] toBytes(String text, String charset) {
        return text.getBytes(Charset.forName(charset));
    }

    // true when every byte is printable ASCII or white space
    static boolean isText(byte[] data) {
        // Bytes 128 and above are negative here, so they fail the test too.
        for (byte b : data)
            if ((b < 32 || b > 126) && b != '\r' && b != '\n' && b != '\t')
                return false;
        return true;
    }

    static byte[] base64DecodeBytes(byte[] data) {
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
        return Base64.getMimeDecoder().decode(data);
    }

    static byte[] base64DecodeString(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
