package RenleZo;

// ProtocolException under the name some callers use.
class ProtocolException2 extends ProtocolException {
    ProtocolException2(int code, String message) {
        super(code, message);
    }

    ProtocolException2(String message) {
        super(0, message);
    }

    ProtocolException2(Throwable cause) {
        super(cause, 0, cause.getMessage());
    }
}
