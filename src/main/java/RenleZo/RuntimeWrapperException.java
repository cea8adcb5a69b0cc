package RenleZo;

// An engine's error passed on unchecked; the message is the engine's.
class RuntimeWrapperException extends RuntimeException {
    RuntimeWrapperException(Exception cause) {
        // Keeps the cause's message as its own and the cause for its stack trace.
        super(cause.getMessage(), cause);
    }
}
