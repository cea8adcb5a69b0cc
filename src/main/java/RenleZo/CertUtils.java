package RenleZo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.StringJoiner;

final class CertUtils {
    private CertUtils() {
    }

    static byte[] readFile(String name) throws IOException {
        return Files.readAllBytes(Paths.get(name));
    }

    // The digest as openssl x509 -fingerprint prints it: upper-case hex pairs joined by colons.
    static String digestHex(String algorithm, byte[] data) {
        try {
            // "SHA1" and "SHA256" become "SHA-1" and "SHA-256", the names MessageDigest knows;
            // "MD5" and hyphenated names pass unchanged.
            byte[] digest = MessageDigest.getInstance(algorithm.replaceFirst("^SHA(\\d)", "SHA-$1")).digest(data);
            StringJoiner hex = new StringJoiner(":");
            for (byte b : digest)
                hex.add(String.format("%02X", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm surfaces as IllegalArgumentException.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    // A distinguished name without the spaces around its separators.
    static String normalizeName(String name) {
        // For example "CN = a , O = b" becomes "CN=a,O=b".
        return name.trim().replaceAll("\\s*([,=+;])\\s*", "$1");
    }

    // A certificate's DER bytes from DER or PEM; empty for none.
    static byte[] toDerBytes(byte[] data) {
        if (data == null)
            return new byte[0];
        String text = new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
        int begin = text.indexOf("-----BEGIN CERTIFICATE-----"), end = text.indexOf("-----END CERTIFICATE-----");
        // With no markers, or with them out of order, the data is taken as DER as it is.
        if (begin < 0 || end < begin)
            return data;
        // 27 is the length of the BEGIN marker; white space inside is removed before decoding.
        return ByteUtils.base64DecodeString(text.substring(begin + 27, end).replaceAll("\\s", ""));
    }
}
