package RenleZo;

import java.util.Arrays;

// The base of block ciphers: the chaining modes run over the subclass's transform() of `block`.
// It also holds the AES block function (FIPS-197) that GcmCipher uses.
abstract class BlockCipher {
    // chaining modes, given in the flags
    static final int ECB = 0, CBC = 1, CFB = 2, OFB = 3;
    // what transform() does with block: run the cipher backward, forward, or forward for a key stream
    static final int DECRYPT = 1, ENCRYPT = 3, KEYSTREAM = 4;

    /**
     * flags is one chaining mode, ECB to OFB, not a set of bits.
     */
    final int blockSize, keySize, flags;
    byte[] iv;
    byte[] block;
    int mode;
    boolean keyInitialized, ivInitialized;

    BlockCipher(byte[] iv, int blockSize, int keySize, int offset, int len, int flags) {
        this.blockSize = blockSize;
        this.keySize = keySize;
        this.flags = flags;
        // Copies iv[offset, offset + len); with no IV, a zero block of blockSize.
        this.iv = iv == null ? new byte[blockSize] : Arrays.copyOfRange(iv, offset, offset + len);
        this.block = new byte[blockSize];
    }

    protected abstract void transform() throws Exception;

    byte[] encrypt(byte[] data) throws Exception {
        return run(data, true);
    }

    byte[] decrypt(byte[] data) throws Exception {
        return run(data, false);
    }

    private byte[] run(byte[] data, boolean encrypt) throws Exception {
        // ECB alone runs without an IV.
        if (!keyInitialized || (flags != ECB && !ivInitialized))
            throw new CryptoException("The key or IV is not set.");
        byte[] out = new byte[data.length];
        // A copy, so iv is unchanged and each call starts the chain over.
        byte[] feedback = iv.clone();
        for (int pos = 0; pos < data.length; pos += blockSize) {
            int n = Math.min(blockSize, data.length - pos);
            if (flags == CFB || flags == OFB) {
                // Both directions run the cipher forward on the feedback; a short last block is
                // allowed.
                System.arraycopy(feedback, 0, block, 0, blockSize);
                mode = KEYSTREAM;
                transform();
                for (int i = 0; i < n; i++)
                    out[pos + i] = (byte) (data[pos + i] ^ block[i]);
                // OFB feeds back the key stream, CFB the cipher text
                feedback = flags == OFB ? block.clone() : Arrays.copyOfRange(encrypt ? out : data, pos, pos + blockSize);
                continue;
            }
            // ECB and CBC need whole blocks: 20 bytes with 16-byte blocks throws at the second
            // block.
            if (n < blockSize)
                throw new CryptoException("The data is not a whole number of blocks.");
            System.arraycopy(data, pos, block, 0, blockSize);
            // CBC encryption XORs the plaintext with the previous cipher block; decryption XORs
            // after the cipher.
            if (encrypt && flags == CBC)
                xor(block, feedback);
            mode = encrypt ? ENCRYPT : DECRYPT;
            transform();
            if (flags == CBC && !encrypt) {
                xor(block, feedback);
                // The input block, since block now holds plaintext.
                feedback = Arrays.copyOfRange(data, pos, pos + blockSize);
            } else if (flags == CBC) {
                // The cipher block just made.
                feedback = block.clone();
            }
            System.arraycopy(block, 0, out, pos, blockSize);
        }
        return out;
    }

    private static void xor(byte[] block, byte[] with) {
        for (int i = 0; i < block.length; i++)
            block[i] ^= with[i];
    }

    // Runs the 8-byte core forward on the block with the key table.
    static void transform(byte[] block, KeyTable table) {
        XteaCore.encryptBlock(block, table.schedule);
    }

    private static final byte[] SBOX = new byte[256];

    static {
        // p runs over the multiplicative group of GF(2^8) by powers of 3, q over the inverses
        int p = 1, q = 1;
        // Runs 255 steps until p returns to 1, covering every nonzero byte.
        do {
            // p times 3 in GF(2^8), reduced by 0x1B.
            p = (p ^ (p << 1) ^ ((p & 0x80) != 0 ? 0x1B : 0)) & 0xFF;
            // q divided by 3, so q stays the inverse of p.
            q ^= q << 1;
            q ^= q << 2;
            q ^= q << 4;
            q &= 0xFF;
            if ((q & 0x80) != 0)
                q ^= 0x09;
            // The AES affine map: q XOR four rotations of itself, then 0x63.
            int x = q ^ rotl8(q, 1) ^ rotl8(q, 2) ^ rotl8(q, 3) ^ rotl8(q, 4);
            SBOX[p] = (byte) (x ^ 0x63);
        } while (p != 1);
        // 0 has no inverse; it maps to 0x63.
        SBOX[0] = 0x63;
    }

    private static int rotl8(int x, int shift) {
        return ((x << shift) | (x >>> (8 - shift))) & 0xFF;
    }

    private static int subWord(int w) {
        return (SBOX[w >>> 24] & 0xFF) << 24 | (SBOX[(w >>> 16) & 0xFF] & 0xFF) << 16
                | (SBOX[(w >>> 8) & 0xFF] & 0xFF) << 8 | (SBOX[w & 0xFF] & 0xFF);
    }

    private static int xtime(int b) {
        // Times 2 in GF(2^8): 0x80 gives 0x1B.
        return ((b << 1) ^ ((b & 0x80) != 0 ? 0x1B : 0)) & 0xFF;
    }

    // The AES key expansion: 4 * (rounds + 1) words.
    static int[] expandAesKey(byte[] key, int rounds) {
        // 16, 24 or 32 key bytes give nk 4, 6 or 8; rounds must be 10, 12 or 14 to match (44, 52
        // or 60 words).
        int nk = key.length / 4;
        int[] w = new int[4 * (rounds + 1)];
        for (int i = 0; i < nk; i++)
            w[i] = (key[4 * i] & 0xFF) << 24 | (key[4 * i + 1] & 0xFF) << 16 | (key[4 * i + 2] & 0xFF) << 8 | (key[4 * i + 3] & 0xFF);
        int rcon = 1;
        for (int i = nk; i < w.length; i++) {
            int t = w[i - 1];
            if (i % nk == 0) {
                // Every nk words: rotate, substitute, and add the round constant 1, 2, 4 ... 0x80,
                // 0x1B, 0x36 in the top byte.
                t = subWord(Integer.rotateLeft(t, 8)) ^ (rcon << 24);
                rcon = xtime(rcon);
            } else if (nk > 6 && i % nk == 4) {
                t = subWord(t);
            }
            w[i] = w[i - nk] ^ t;
        }
        return w;
    }

    // Encrypts one 16-byte block in place with AES.
    static void encryptBlock(byte[] block, int[] roundKeys, int rounds) {
        // s holds the state after SubBytes and ShiftRows.
        byte[] s = new byte[16];
        // Round 0 adds the key alone; the last round skips MixColumns.
        for (int round = 0; round <= rounds; round++) {
            if (round > 0) {
                for (int i = 0; i < 16; i++)
                    s[i] = SBOX[block[(i + 4 * (i % 4)) % 16] & 0xFF];
                for (int c = 0; c < 16; c += 4) {
                    int a0 = s[c] & 0xFF, a1 = s[c + 1] & 0xFF, a2 = s[c + 2] & 0xFF, a3 = s[c + 3] & 0xFF;
                    if (round == rounds) {
                        block[c] = (byte) a0; block[c + 1] = (byte) a1; block[c + 2] = (byte) a2; block[c + 3] = (byte) a3;
                        continue;
                    }
                    // MixColumns: a0 ^ all ^ 2(a0 ^ a1) equals 2·a0 + 3·a1 + a2 + a3.
                    int all = a0 ^ a1 ^ a2 ^ a3;
                    block[c] = (byte) (a0 ^ all ^ xtime(a0 ^ a1));
                    block[c + 1] = (byte) (a1 ^ all ^ xtime(a1 ^ a2));
                    block[c + 2] = (byte) (a2 ^ all ^ xtime(a2 ^ a3));
                    block[c + 3] = (byte) (a3 ^ all ^ xtime(a3 ^ a0));
                }
            }
            // Round key word c goes into column c, high byte first.
            for (int c = 0; c < 4; c++) {
                int k = roundKeys[4 * round + c];
                block[4 * c] ^= (byte) (k >>> 24);
                block[4 * c + 1] ^= (byte) (k >>> 16);
                block[4 * c + 2] ^= (byte) (k >>> 8);
                block[4 * c + 3] ^= (byte) k;
            }
        }
    }
}
