package RenleZo;

// A request to send again, after retryAfter milliseconds when known.
public class RetryException extends ServiceException {
    /**
     * Milliseconds to wait; 0 until setRetryAfter is called.
     */
    int retryAfter;

    public RetryException(String code, String message) {
        super(code, message);
    }

    void setRetryAfter(int milliseconds) {
        retryAfter = milliseconds;
    }
}
