package RenleZo;

// A script element placed where it may not stand.
public class ScopeException extends TemplateException {
    /**
     * element is the offending script element, or null when there is none.
     */
    public ScopeException(String name, String message, RequestInfo element) {
        super(name, message, element);
    }
}
