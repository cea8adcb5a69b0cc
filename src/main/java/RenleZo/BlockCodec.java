package RenleZo;

// A block cipher that encodes the data it is given; processBlock() runs the core on `block` in the direction `mode` gives.
abstract class BlockCodec extends BlockCipher {
    final byte[] data;
    final int padding;
    boolean encryptEnabled, decryptEnabled;

    // padding 1 adds PKCS#5 padding; the IV is zero
    BlockCodec(byte[] data, int blockSize, int keySize, int mode, int padding, int ivSize) {
        super(new byte[ivSize], blockSize, keySize, 0, ivSize, mode);
        this.data = data;
        this.padding = padding;
        this.ivInitialized = true;
    }

    protected abstract void processBlock() throws Exception;

    @Override
    protected void transform() throws Exception {
        processBlock();
    }

    byte[] encode() throws Exception {
        // encryptEnabled starts false and must be set before encoding.
        if (!encryptEnabled)
            throw new CryptoException("Encryption is not enabled.");
        byte[] input = data;
        if (padding == 1) {
            // Always 1 to blockSize bytes, so padding can be stripped: with blockSize 16, 20 bytes
            // get 12 bytes of value 12, and 32 bytes get a full block of 16.
            int pad = blockSize - data.length % blockSize;
            input = java.util.Arrays.copyOf(data, data.length + pad);
            java.util.Arrays.fill(input, data.length, input.length, (byte) pad);
        }
        return encrypt(input);
    }
}
