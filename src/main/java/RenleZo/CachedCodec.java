package RenleZo;

/**
 * This class implements cached codec capability.
 * 
 * 
 */
class CachedCodec extends BlockCodec {
	private KeyTable table;

	/**
	 * Constructor.
	 * 
	 * @param key
	 *            byte[] key
	 * @param data
	 *            byte[] data
	 * @param mode
	 *            int
	 * @param padding
	 *            int
	 */
	CachedCodec(byte[] key, byte[] data, int mode, int padding) {
		// The block size, key size and chunk size are all fixed at 8 bytes.
		super(data, 8, 8, mode, padding, 8);
		table = new KeyTable();
		table.setKey(key);
		// The key schedule is built above, so the codec is marked keyed and usable in both
		// directions at once.
		keyInitialized = true;
		encryptEnabled = true;
		decryptEnabled = true;
	}

	/**
	 * @see BlockCodec#processBlock()
	 */
	@Override
	protected void processBlock() throws Exception {
		// Only DECRYPT uses the raw schedule; every other mode goes through BlockCipher.transform
		// with the whole table.
		if (mode == DECRYPT)
			XteaCore.decryptBlock(block, table.schedule);
		else
			BlockCipher.transform(block, table);
	}
}
