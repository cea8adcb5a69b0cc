package RenleZo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.XTEAEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.junit.jupiter.api.Test;

class CipherTest {
    private static final HexFormat HEX = HexFormat.of();

    /**
     * Runs one GCM encryption in the order GcmCipher expects. The IV goes to updateAad and the
     * additional data to decryptUpdate, both before any payload, and doFinal then fills the
     * 16-byte tag. Returns {cipher text, tag}.
     */
    private static byte[][] gcm(byte[] key, byte[] iv, byte[] aad, byte[] plain) throws Exception {
        GcmState state = new GcmState(key);
        GcmCipher.init(state);
        GcmCipher.updateAad(state, iv);
        GcmCipher.decryptUpdate(state, aad);
        byte[] out = new byte[plain.length];
        GcmCipher.processData(state, plain, out, true);
        byte[] tag = new byte[16];
        GcmCipher.doFinal(state, tag);
        return new byte[][] {out, tag};
    }

    @Test
    void gcmGivesTheNistVector() throws Exception {
        byte[] key = HEX.parseHex("feffe9928665731c6d6a8f9467308308");
        byte[] plain = HEX.parseHex("d9313225f88406e5a55909c5aff5269a86a7a9531534f7da2e4c303d8a318a72"
                + "1c3c0c95956809532fcf0e2449a6b525b16aedf5aa0de657ba637b39");
        byte[] aad = HEX.parseHex("feedfacedeadbeeffeedfacedeadbeefabaddad2");
        byte[][] got = gcm(key, HEX.parseHex("cafebabefacedbaddecaf888"), aad, plain);
        assertEquals("42831ec2217774244b7221b784d0d49ce3aa212f2c02a4e035c17e2329aca12e"
                + "21d514b25466931c7d8f6a5aac84aa051ba30b396a0aac973d58e091", HEX.formatHex(got[0]));
        assertEquals("5bc94fbc3221a5db94fae95ae7121a47", HEX.formatHex(got[1]));

        // decryption gives the plain text and the same tag
        GcmState state = new GcmState(key);
        GcmCipher.init(state);
        GcmCipher.updateAad(state, HEX.parseHex("cafebabefacedbaddecaf888"));
        GcmCipher.decryptUpdate(state, aad);
        byte[] back = new byte[plain.length];
        // With false the two arrays swap roles: the second receives the plain text and the third,
        // the cipher text, is read.
        GcmCipher.processData(state, back, got[0], false);
        byte[] tag = new byte[16];
        GcmCipher.doFinal(state, tag);
        assertArrayEquals(plain, back);
        assertArrayEquals(got[1], tag);
    }

    @Test
    void gcmWithOtherIvLengthsMatchesTheJdk() throws Exception {
        Random random = new Random(3);
        // IVs of other than 12 bytes make GCM derive the counter block by hashing the IV. The
        // 12-byte IV of the NIST vector never takes that path.
        for (int ivLength : new int[] {8, 16, 60}) {
            byte[] key = new byte[32], iv = new byte[ivLength], aad = new byte[37], plain = new byte[75];
            random.nextBytes(key);
            random.nextBytes(iv);
            random.nextBytes(aad);
            random.nextBytes(plain);
            Cipher jdk = Cipher.getInstance("AES/GCM/NoPadding");
            jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            jdk.updateAAD(aad);
            byte[] expected = jdk.doFinal(plain);
            byte[][] got = gcm(key, iv, aad, plain);
            // The JDK appends the 128-bit tag to the cipher text, so the two parts are joined
            // before comparing.
            assertEquals(HEX.formatHex(expected), HEX.formatHex(got[0]) + HEX.formatHex(got[1]), "IV of " + ivLength);
        }
    }

    /**
     * Bouncy Castle runs here without padding, so data must fill whole blocks. processBytes
     * returns how many bytes it wrote, and doFinal continues at that offset.
     */
    private static byte[] xtea(BlockCipher mode, boolean encrypt, byte[] key, byte[] iv, byte[] data) throws Exception {
        BufferedBlockCipher cipher = new BufferedBlockCipher(mode);
        cipher.init(encrypt, iv == null ? new KeyParameter(key) : new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[data.length];
        cipher.doFinal(out, cipher.processBytes(data, 0, data.length, out, 0));
        return out;
    }

    @Test
    void blockCipherEngineMatchesXteaInEachMode() throws Exception {
        byte[] key = HEX.parseHex("000102030405060708090a0b0c0d0e0f");
        byte[] iv = HEX.parseHex("aabbccddeeff00112233");
        // 39 characters plus "!" make 40 bytes, which is five 8-byte XTEA blocks, as the unpadded
        // modes require.
        byte[] data = "forty bytes of data in five XTEA blocks".concat("!").getBytes();
        BlockCipher[] modes = {new XTEAEngine(), new CBCBlockCipher(new XTEAEngine()),
                new CFBBlockCipher(new XTEAEngine(), 64), new OFBBlockCipher(new XTEAEngine(), 64)};
        // Flags 0 to 3 select ECB, CBC, 64-bit CFB and 64-bit OFB, in the order of the modes
        // array.
        for (int flags = 0; flags < 4; flags++) {
            BlockCipherEngine engine = new BlockCipherEngine(key, iv, 2, 8, flags);
            // The engine takes 8 IV bytes from offset 2 of the 10-byte iv. ECB uses none.
            byte[] ivPart = flags == 0 ? null : Arrays.copyOfRange(iv, 2, 10);
            byte[] encrypted = engine.encrypt(data);
            assertArrayEquals(xtea(modes[flags], true, key, ivPart, data), encrypted, "mode " + flags);
            assertArrayEquals(data, engine.decrypt(encrypted), "mode " + flags);
        }
        // Twelve bytes are not a whole number of 8-byte blocks, so CBC must refuse them.
        assertThrows(CryptoException.class, () -> new BlockCipherEngine(key, iv, 0, 8, 1).encrypt(new byte[12]));
    }

    @Test
    void cachedCodecBlocksMatchTheCore() throws Exception {
        byte[] key = HEX.parseHex("2bd6459f82c5b300952c49104881ff48");
        byte[] data = "twenty-one byte input".getBytes();
        // The 21 bytes are padded to 24 with three bytes of value 3, the padding CachedCodec is
        // expected to add.
        byte[] padded = Arrays.copyOf(data, 24);
        Arrays.fill(padded, 21, 24, (byte) 3);
        assertArrayEquals(xtea(new XTEAEngine(), true, key, null, padded), new CachedCodec(key, data, 0, 1).encode());
        // Mode 1 must match CBC with an IV of eight zero bytes.
        byte[] cbc = xtea(new CBCBlockCipher(new XTEAEngine()), true, key, new byte[8], padded);
        assertArrayEquals(cbc, new CachedCodec(key, data, 1, 1).encode());
        // decrypt leaves the padding in place, so its result is compared with padded.
        assertArrayEquals(padded, new CachedCodec(key, data, 1, 1).decrypt(cbc));
    }

    @Test
    void encryptingOutputStreamDecryptsWithTheLeadingIv() throws Exception {
        byte[] key = new byte[16];
        new Random(5).nextBytes(key);
        byte[] data = new byte[20000];
        new Random(6).nextBytes(data);
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        // Closing the stream writes the last, padded block, so the sink is read only after the try
        // block.
        try (EncryptingOutputStream out = new EncryptingOutputStream(sink, key)) {
            // Goes through the array, single-byte and array write paths. The first 10000 bytes end
            // on a 16-byte block boundary.
            out.write(data, 0, 10000);
            out.write(data[10000]);
            out.write(data, 10001, data.length - 10001);
        }
        byte[] written = sink.toByteArray();
        Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The stream writes its 16-byte IV first, followed by AES-CBC cipher text with PKCS5
        // padding.
        jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(written, 0, 16));
        assertArrayEquals(data, jdk.doFinal(written, 16, written.length - 16));
    }

    @Test
    void encryptedStreamReaderReadsAnInfoZipEntry() throws Exception {
        byte[] zip = CipherTest.class.getResourceAsStream("/secret.zip").readAllBytes();
        // ZIP local file header: time at offset 10, CRC-32 at 14, compressed size at 18, and name
        // and extra lengths at 26 and 28. Data starts after the 30 fixed bytes plus both lengths.
        ByteBuffer header = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // Masking reads both fields as unsigned.
        long time = header.getShort(10) & 0xFFFF, crc = header.getInt(14) & 0xFFFFFFFFL;
        int size = header.getInt(18), start = 30 + header.getShort(26) + header.getShort(28);
        InputStream entry = new ByteArrayInputStream(zip, start, size);
        // In traditional ZIP encryption the check byte of the encryption header is matched against
        // either the CRC or the time, so the reader gets both.
        byte[] plain = new EncryptedStreamReader(entry, "s3cret".getBytes(), crc, time).readAllBytes();
        assertEquals("Secret zip entry: the quick brown fox jumps over the lazy dog.\n", new String(plain));

        // A wrong password fails in the constructor with code 105, before any data is read.
        ProtocolException e = assertThrows(ProtocolException.class, () ->
                new EncryptedStreamReader(new ByteArrayInputStream(zip, start, size), "nope".getBytes(), crc, time));
        assertEquals(105, e.getCode());
    }
}
