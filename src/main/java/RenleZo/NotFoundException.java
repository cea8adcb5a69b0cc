package RenleZo;

public class NotFoundException extends ServiceException {
    public NotFoundException(String message) {
        // Always carries the code "404".
        super("404", message);
    }
}
