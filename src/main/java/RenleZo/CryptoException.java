package RenleZo;

/**
 * A checked exception that carries a message only, with no cause.
 */
class CryptoException extends Exception {
    CryptoException(String message) {
        super(message);
    }
}
