package RenleZo;

/**
 * Interface to listen for stream events.
 * 
 */
public interface StreamListener {
	/**
	 * Method onConnected.
	 * 
	 * @param first
	 *            String
	 * @param second
	 *            String
	 * @param accept
	 *            boolean[]
	 * 
	 */
	void onConnected(String first, String second,
			boolean accept[]);

	/**
	 * Method onMessage.
	 * 
	 * @param code
	 *            int
	 * @param text
	 *            String
	 * 
	 */
	void onMessage(int code, String text);

	
	/**
	 * Method onData.
	 * 
	 * @param name
	 *            String
	 * @param data
	 *            byte[]
	 * 
	 */
	void onData(String name, byte data[]);

	
	/**
	 * Method onEntry.
	 * 
	 * @param s1
	 *            String
	 * @param s2
	 *            String
	 * @param s3
	 *            String
	 * @param s4
	 *            String
	 * 
	 */
	void onEntry(String s1, String s2, String s3,
			String s4);

	
	/**
	 * Method onEntryData.
	 * 
	 * @param s1
	 *            String
	 * @param s2
	 *            String
	 * @param s3
	 *            String
	 * @param data
	 *            byte[]
	 * 
	 */
	void onEntryData(String s1, String s2, String s3,
			byte data[]);

	
	/**
	 * Method onBlock.
	 * 
	 * @param b
	 *            byte[]
	 * @param string1
	 *            String
	 * @param string2
	 *            String
	 * @param string3
	 *            String
	 * @param boolean1
	 *            boolean[]
	 * 
	 */
	void onBlock(byte b[], String string1,
			String string2, String string3,
			boolean boolean1[]);

	
	/**
	 * Method onText.
	 * 
	 * @param s
	 *            String
	 * 
	 */
	void onText(String s);
}
