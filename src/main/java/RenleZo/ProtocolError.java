package RenleZo;

/**
 * A checked error carrying only a message.
 */
class ProtocolError extends Exception {
    ProtocolError(String message) {
        super(message);
    }
}
