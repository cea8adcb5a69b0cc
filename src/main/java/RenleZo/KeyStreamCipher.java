package RenleZo;

// The PKWARE traditional zip encryption key stream (APPNOTE.TXT, section 6.1).
class KeyStreamCipher {
    private static final int[] CRC = new int[256];

    static {
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++)
                c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            CRC[n] = c;
        }
    }

    /**
     * Fixed initial keys, then moved on by each password byte.
     */
    private int key0 = 0x12345678, key1 = 0x23456789, key2 = 0x34567890;

    KeyStreamCipher(byte[] password) {
        for (byte b : password)
            update(b);
    }

    // The next byte of the key stream.
    int keyByte() {
        int temp = (key2 | 2) & 0xFFFF;
        // Only the low 16 bits of key2 count, and bit 1 is forced on.
        return ((temp * (temp ^ 1)) >>> 8) & 0xFF;
    }

    // Moves the keys on with one plain byte.
    void update(byte plain) {
        key0 = crc32(key0, plain);
        // int overflow wraps modulo 2^32, as the key update expects.
        key1 = (key1 + (key0 & 0xFF)) * 134775813 + 1;
        key2 = crc32(key2, (byte) (key1 >>> 24));
    }

    private static int crc32(int crc, byte b) {
        return (crc >>> 8) ^ CRC[(crc ^ b) & 0xFF];
    }
}
