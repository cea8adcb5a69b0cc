package RenleZo;

// The state of one AES-GCM operation (NIST SP 800-38D), made from an AES key.
class GcmState {
    int[] roundKeys;
    int rounds;
    byte[] hash, counter, initialCounter, buffer, lastTag;
    int bufferPos, phase;
    boolean shortIv;
    long headerBits, dataBits, blocksLeft;
    long[] tableLow, tableHigh;

    GcmState(byte[] key) {
        // A 16-, 24- or 32-byte key gives 10, 12 or 14 AES rounds.
        rounds = key.length / 4 + 6;
        roundKeys = BlockCipher.expandAesKey(key, rounds);
    }
}
