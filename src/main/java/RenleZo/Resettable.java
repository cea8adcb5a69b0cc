package RenleZo;

/**
 * Something that can go back to its starting state; reset may throw.
 */
interface Resettable {
    void reset() throws Exception;
}
