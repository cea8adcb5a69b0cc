package RenleZo;

// An error of the service the connector talks to, or of a task's request.
public class ServiceException extends StackException {
    /**
     * Carries no detail, so getDetail is null for every service exception.
     */
    public ServiceException(String code, String message) {
        super(code, message, (String) null);
    }
}
