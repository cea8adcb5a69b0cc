package RenleZo;

class ReadOnlyException extends ServiceException {
    ReadOnlyException() {
        // Always the same code and message, whatever item is read-only.
        super("rsb:item", "The item is read-only.");
    }
}
