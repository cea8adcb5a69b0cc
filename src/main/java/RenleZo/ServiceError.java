package RenleZo;

/**
 * Always carries the code 500, whatever the message says.
 */
public class ServiceError extends ServiceException {
    public ServiceError(String message) {
        super("500", message);
    }
}
