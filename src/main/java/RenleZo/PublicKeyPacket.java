package RenleZo;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

// An OpenPGP v4 public-key packet (RFC 4880, section 5.5.2) and what follows it in a key export.
class PublicKeyPacket {
    private byte[] data = new byte[0];
    private int length, keyState;
    // the packet body and where the packet ends in data
    byte[] body = new byte[0];
    int end;
    private BigInteger modulus, exponent;

    void reset() {
        data = body = new byte[0];
        length = keyState = end = 0;
        modulus = exponent = null;
    }

    void setData(byte[] data, int length) {
        reset();
        // Only the first length bytes are copied, so later changes to the caller's array do not
        // reach here.
        this.data = Arrays.copyOf(data, length);
        this.length = length;
        int[] header = RecordBase.readHeader(this.data, 0);
        // Only key and subkey packets (tags 6 and 14) whose body fits and whose version is 4 load.
        // Anything else leaves the packet reset, with keyState 0 and an empty body.
        if (header == null || (header[0] != 6 && header[0] != 14) || header[1] + header[2] > length || this.data[header[1]] != 4)
            return;
        end = header[1] + header[2];
        body = Arrays.copyOfRange(this.data, header[1], end);
        // The v4 body is: version (1 byte), creation time (4), algorithm (1), then the key numbers
        // from byte 6.
        modulus = readMpi(6);
        if ((body[5] & 0xFF) <= 3)
            exponent = readMpi(8 + (modulus.bitLength() + 7) / 8);
        keyState = 32;
    }

    private BigInteger readMpi(int pos) {
        // An MPI is a two-byte bit count followed by that many bits rounded up to bytes: 17 bits
        // take 3 bytes.
        int bytes = (RecordBase.readShort(body, pos) + 7) / 8;
        return new BigInteger(1, Arrays.copyOfRange(body, pos + 2, pos + 2 + bytes));
    }

    byte[] getData() {
        return data;
    }

    int getLength() {
        return length;
    }

    // 32 once a whole key packet is loaded
    int getKeyState() {
        return keyState;
    }

    long getTimestamp() {
        // Masked because readInt gives a signed int.
        return RecordBase.readInt(body, 1) & 0xFFFFFFFFL;
    }

    // the first number's size for RSA, Elgamal and DSA (algorithms 1-3, 16, 17), else the size of the key's curve
    int getBitLength() {
        // No key is loaded.
        if (modulus == null)
            return 0;
        int algorithm = body[5] & 0xFF;
        return algorithm <= 3 || algorithm == 16 || algorithm == 17 ? modulus.bitLength() : curveBits();
    }

    // An EC key's material begins with its curve's OID.
    private int curveBits() {
        // The OID's length byte is at 6 and the OID starts at 7. An unlisted OID gives 0.
        return switch (AsnBuffer.readOid(body, new int[] {6, 7, 7 + body[6]})) {
            case "1.3.6.1.4.1.11591.15.1", "1.3.6.1.4.1.3029.1.5.1" -> 255;
            case "1.2.840.10045.3.1.7", "1.3.36.3.3.2.8.1.1.7", "1.3.132.0.10" -> 256;
            case "1.3.132.0.34", "1.3.36.3.3.2.8.1.1.11" -> 384;
            case "1.3.101.113", "1.3.101.111" -> 448;
            case "1.3.36.3.3.2.8.1.1.13" -> 512;
            case "1.3.132.0.35" -> 521;
            default -> 0;
        };
    }

    // the algorithm's key material
    byte[] getKeyData() {
        return Arrays.copyOfRange(body, 6, body.length);
    }

    // The fingerprint: SHA-1 of 0x99, the two-byte body length and the body.
    byte[] getEncoded() {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            hashKey(sha1::update);
            return sha1.digest();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    byte[] getKeyId() {
        byte[] fingerprint = getEncoded();
        // The key id is the last 8 bytes of the 20-byte fingerprint.
        return Arrays.copyOfRange(fingerprint, 12, 20);
    }

    private void hashKey(java.util.function.Consumer<byte[]> hash) {
        hash.accept(new byte[] {(byte) 0x99, (byte) (body.length >> 8), (byte) body.length});
        hash.accept(body);
    }

    // Checks a key revocation signature (type 0x20) made with this RSA key.
    boolean verify(RecordBase revocation, RecordBase signature) {
        String digest = switch (revocation.hashAlgorithm) {
            case 2 -> "SHA1";
            case 8 -> "SHA256";
            case 9 -> "SHA384";
            case 10 -> "SHA512";
            case 11 -> "SHA224";
            default -> null;
        };
        // Only a loaded RSA key (one with an exponent), a known hash and a key revocation (0x20)
        // get checked.
        if (exponent == null || digest == null || revocation.value == null || revocation.signatureType != 0x20)
            return false;
        try {
            Signature rsa = Signature.getInstance(digest + "withRSA");
            rsa.initVerify(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent)));
            hashKey(b -> {
                try {
                    rsa.update(b);
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            });
            int hashed = revocation.hashedEnd;
            rsa.update(revocation.body, 0, hashed);
            // The v4 trailer: version 4, 0xFF, then the hashed part's length in four bytes.
            rsa.update(new byte[] {4, (byte) 0xFF, (byte) (hashed >>> 24), (byte) (hashed >>> 16), (byte) (hashed >>> 8), (byte) hashed});
            byte[] value = revocation.value.toByteArray();
            int size = (modulus.bitLength() + 7) / 8;
            byte[] sig = new byte[size];
            int n = Math.min(value.length, size);
            // The value is right-aligned into the modulus's byte length, with any extra leading
            // bytes from toByteArray dropped. For a 2048-bit key a 257-byte array keeps its last
            // 256 bytes.
            System.arraycopy(value, value.length - n, sig, size - n, n);
            return rsa.verify(sig);
        } catch (GeneralSecurityException e) {
            // Any failure of the provider counts as not verified.
            return false;
        }
    }
}
