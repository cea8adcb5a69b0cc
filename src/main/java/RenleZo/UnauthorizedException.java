package RenleZo;

public class UnauthorizedException extends ServiceException {
    /**
     * It carries the same code and message as a ServiceException; in a catch chain it must be
     * caught before ServiceException.
     */
    public UnauthorizedException(String code, String message) {
        super(code, message);
    }
}
