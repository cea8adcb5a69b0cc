/*
 * Wraps a TransferParser that reports its events back to this object, and passes each event on to
 * an optional TransferListener. The constructor applies the parser's starting settings while its
 * configuring flag is raised. decode hands strings to the parser and turns its checked errors into
 * unchecked ones.
 */
package RenleZo;

/**
 * This class implements configurable parser capability.
 * 
 * 
 */
public class ConfigurableParser implements TransferEvents {
	private TransferParser parser = null;

	private TransferListener listener = null;

	/**
	 * Constructor
	 */
	public ConfigurableParser() {
		this(null);
	}

	/**
	 * Constructor
	 * 
	 * @param listener
	 */
	public ConfigurableParser(TransferListener listener) {
		this(listener, null);
	}

	/**
	 * Constructor
	 * 
	 * @param listener
	 * @param delegate
	 */
	public ConfigurableParser(TransferListener listener, Object delegate) {
		this.listener = listener;
		try {
			// The parser gets this object as its event sink and, when no delegate is given, as its
			// delegate too.
			this.parser = new TransferParser(this,
					delegate == null ? this : delegate);
			// configuring stays true while the defaults below are applied and is lowered
			// afterwards, also when a setter throws a ProtocolException that the empty catch
			// swallows.
			this.parser.configuring = true;
			this.parser.setEnabled(false);
			this.parser.setHost("");
			this.parser.setMode(3);
			this.parser.setPort(0);
			this.parser.setUser("");
			this.parser.setPassword("");
			this.parser.setPassive(true);
			this.parser.setDirectory("");
			this.parser.setOverwrite(true);
		} catch (ProtocolException ex) {
		}
		this.parser.configuring = false;
	}

	public String decode(String value) {
		try {
			// A ProtocolException is rethrown wrapped in RuntimeWrapperException, so callers need
			// no throws clause.
			return parser.decode(value);
		} catch (ProtocolException ex) {
			throw new RuntimeWrapperException(ex);
		}
	}

	/**
	 * @see TransferEvents#onRequest(int, boolean[])
	 */
	@Override
	public void onRequest(int port, boolean accept[]) {
		// With no listener set, each event is ignored and any accept array keeps the values it
		// arrived with.
		if (listener != null)
			listener.onRequest(port, accept);
	}

	/**
	 * @see TransferEvents#onStatus(int)
	 */
	@Override
	public void onStatus(int cmdId) {
		if (listener != null)
			listener.onStatus(cmdId);
	}

	/**
	 * @see TransferEvents#onFile(java.lang.String, int, int,
	 *      java.lang.String, boolean[])
	 */
	@Override
	public void onFile(String fileData, int channels, int bits,
			String additional, boolean accept[]) {
		if (listener != null)
			listener.onFile(fileData, channels, bits, additional,
					accept);
	}

	/**
	 * @see TransferEvents#onList(java.lang.String[],
	 *      boolean[])
	 */
	@Override
	public void onList(String entries[], boolean accept[]) {
		if (listener != null)
			listener.onList(entries, accept);
	}

	/**
	 * @see TransferEvents#onData(byte[], java.lang.String, long, int)
	 */
	@Override
	public void onData(byte data[], String tag, long value, int value1) {
		if (listener != null)
			listener.onData(data, tag, value, value1);
	}
}
