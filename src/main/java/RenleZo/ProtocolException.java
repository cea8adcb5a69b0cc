package RenleZo;

class ProtocolException extends CodedException {

	ProtocolException(int code, String message) {
		super(code, message);
	}

	ProtocolException(Throwable e, int code, String message) {
		super(e, code, message);
	}

}
