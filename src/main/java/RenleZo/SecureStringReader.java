package RenleZo;

public class SecureStringReader implements DecryptorListener {

	private SecureDecryptor session;
	private DecryptorEventSink callback;

	public SecureStringReader() {
		this(null);
	}

	public SecureStringReader(DecryptorEventSink events) {
		this(events, null);
	}

	public SecureStringReader(DecryptorEventSink events, Object handler) {
		callback = events;
		try {
			// Without a handler, this object serves as the decryptor's handler.
			session = new SecureDecryptor(this, (handler == null) ? this : handler);
			// Defaults are applied while initializing is set. The CodedException catch lets
			// initializing be cleared even if a setter throws.
			session.initializing = true;
			session.setEnabled(false);
			session.setKey(new byte[0]);
			session.setMode(1);
			session.setIv("");
			session.setPassword("");
		}
		catch (CodedException ex) {
		}
		session.initializing = false;
	}

	public String decryptValue(String source) {
		try {
			// CodedException is rethrown as the unchecked RuntimeWrapperException.
			return session.convert(source);
		}
		catch (CodedException ex1) {
			throw new RuntimeWrapperException(ex1);
		}
	}

}
