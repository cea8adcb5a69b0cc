package RenleZo;

/**
 * Block cipher with an 8-byte block.
 */
class BlockCipherEngine extends BlockCipher {

	private int[] keySchedule;

	/**
	 * The constructor calls the base class constructor, creates the key schedule and sets the other member variables.
	 *
	 * @param key the key to use for the cipher.
	 * @param iv an initialization vector of data to use.
	 */
	BlockCipherEngine(byte[] key, byte[] iv, int offset, int len, int flags) {
		// Both 8s given to the base class agree with the 8-byte block.
		super(iv, 8, 8, offset, len, flags);
		keySchedule = XteaCore.expandKey(key);
		// The key and IV are both supplied here, so they are marked initialized before first use.
		keyInitialized = true;
		ivInitialized = true;
	}

	/**
	 * Transforms the current block in the selected mode.
	 */
	@Override
	protected void transform() throws Exception {
		// Keystream mode also runs the forward direction; only the remaining modes use
		// decryptBlock.
		if (mode == KEYSTREAM || mode == ENCRYPT)
			XteaCore.encryptBlock(block, keySchedule);
		else
			XteaCore.decryptBlock(block, keySchedule);
	}

}
