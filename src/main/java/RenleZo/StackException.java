package RenleZo;

// An error with a code and a detail, passed up the call stack.
class StackException extends Exception {
    private final String code;
    private final String detail;

    StackException(String code, String message, String detail) {
        super(message);
        this.code = code;
        this.detail = detail;
    }

    StackException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        // Null when there is no cause or the cause has no message.
        this.detail = cause == null ? null : cause.getMessage();
    }

    String getCode() {
        return code;
    }

    String getDetail() {
        return detail;
    }
}
