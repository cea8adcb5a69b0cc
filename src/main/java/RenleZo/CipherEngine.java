package RenleZo;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES through javax.crypto, encrypting data in pieces; IncludeIV=true puts the IV before the first piece.
class CipherEngine {
    private String mode = "CBC", padding = "PKCS7";
    private byte[] key;
    private boolean includeIv;
    private Cipher cipher;

    void setMode(String mode) {
        this.mode = mode;
    }

    void setPadding(String padding) {
        this.padding = padding;
    }

    void setKey(byte[] key) {
        this.key = key;
    }

    void config(String setting) {
        String[] nv = setting.split("=", 2);
        // Anything but "true", in any case, turns IncludeIV off.
        if (nv[0].equalsIgnoreCase("IncludeIV"))
            includeIv = Boolean.parseBoolean(nv[1].trim());
        else
            throw new IllegalArgumentException("Unknown setting: " + nv[0]);
    }

    // Encrypts one piece; only the last pads and ends the message.
    byte[] encrypt(byte[] data, boolean last) {
        try {
            byte[] prefix = new byte[0];
            if (cipher == null) {
                // Any padding name starting with PKCS maps to PKCS5Padding, which for AES pads to
                // 16 bytes; every other name means NoPadding.
                cipher = Cipher.getInstance("AES/" + mode + "/" + (padding.startsWith("PKCS") ? "PKCS5Padding" : "NoPadding"));
                // A new random IV for each message.
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                // The key must be 16, 24 or 32 bytes; any other length fails here and becomes
                // IllegalStateException.
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                if (includeIv)
                    prefix = iv;
            }
            // update may return null while less than a block is buffered, which is handled below.
            byte[] out = last ? cipher.doFinal(data) : cipher.update(data);
            if (last)
                cipher = null;
            out = out == null ? new byte[0] : out;
            byte[] result = new byte[prefix.length + out.length];
            System.arraycopy(prefix, 0, result, 0, prefix.length);
            System.arraycopy(out, 0, result, prefix.length, out.length);
            // With CBC, PKCS and IncludeIV, 20 bytes sent as the last piece give 16 IV bytes plus
            // 32 ciphertext bytes, 48 in all.
            return result;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
