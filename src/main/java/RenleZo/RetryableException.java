package RenleZo;

// A failure that a new connection may cure, such as an expired session.
class RetryableException extends Exception {
    /**
     * Checked, so callers must catch it or declare it.
     */
    RetryableException(String message) {
        super(message);
    }
}
