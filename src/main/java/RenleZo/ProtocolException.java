package RenleZo;

class ProtocolException extends CodedException {

	ProtocolException(int code, String message) {
		super(code, message);
	}

	ProtocolException(Throwable e, int code, String message) {
		super(e, code, message);
	}

	/**
	 * Constructors without a code use code 0.
	 */
	ProtocolException(String message) {
		super(0, message);
	}

	/**
	 * The cause's message becomes the message, so cause must not be null.
	 */
	ProtocolException(Throwable cause) {
		super(cause, 0, cause.getMessage());
	}

}
