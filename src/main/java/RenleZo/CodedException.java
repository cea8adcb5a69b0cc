package RenleZo;

// An exception that carries a numeric error code.
class CodedException extends RuntimeException {
    private final int code;

    CodedException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * The cause comes first here, unlike the other constructor, which starts with the code.
     */
    CodedException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    int getCode() {
        return code;
    }
}
