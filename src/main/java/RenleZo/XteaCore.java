package RenleZo;

// The 8-byte-block core of BlockCipherEngine and CachedCodec: XTEA (Needham and Wheeler, 1997),
// 64-bit blocks, 128-bit key, 32 cycles, blocks read big-endian.
final class XteaCore {
    /**
     * XTEA's delta. Sums wrap modulo 2^32, as Java int arithmetic does.
     */
    private static final int DELTA = 0x9E3779B9;

    private XteaCore() {
    }

    // The 64 round keys: sum + key word, for each half round.
    static int[] expandKey(byte[] key) {
        // key needs at least 16 bytes; only the first 16 are read, as four big-endian words.
        int[] k = new int[4];
        for (int i = 0; i < 4; i++)
            k[i] = readInt(key, i * 4);
        int[] schedule = new int[64];
        int sum = 0;
        for (int i = 0; i < 32; i++) {
            // Even entries use sum before the add and odd entries use it after, matching XTEA's
            // two half rounds. After 32 cycles sum is 0xC6EF3720.
            schedule[2 * i] = sum + k[sum & 3];
            sum += DELTA;
            schedule[2 * i + 1] = sum + k[(sum >>> 11) & 3];
        }
        return schedule;
    }

    static void encryptBlock(byte[] block, int[] schedule) {
        // block needs at least 8 bytes, and it is overwritten in place.
        int v0 = readInt(block, 0), v1 = readInt(block, 4);
        for (int i = 0; i < 32; i++) {
            // >>> keeps the shift unsigned; >> would sign-extend and give a different result.
            v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ schedule[2 * i];
            v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ schedule[2 * i + 1];
        }
        writeInt(v0, block, 0);
        writeInt(v1, block, 4);
    }

    static void decryptBlock(byte[] block, int[] schedule) {
        int v0 = readInt(block, 0), v1 = readInt(block, 4);
        // Runs the half rounds in reverse order with the same schedule, which undoes encryptBlock.
        for (int i = 31; i >= 0; i--) {
            v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ schedule[2 * i + 1];
            v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ schedule[2 * i];
        }
        writeInt(v0, block, 0);
        writeInt(v1, block, 4);
    }

    private static int readInt(byte[] b, int off) {
        // & 0xFF stops negative bytes from sign-extending. For example, bytes 01 02 03 04 give
        // 0x01020304.
        return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
    }

    private static void writeInt(int v, byte[] b, int off) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
