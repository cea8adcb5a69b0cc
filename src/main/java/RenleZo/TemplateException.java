package RenleZo;

// An error in a script element: the element's name and where it stands.
public class TemplateException extends StackException {
    final RequestInfo element;

    public TemplateException(String name, String message, RequestInfo element) {
        // A null element gives a null location instead of failing, and the field then stays null
        // too.
        super(name, message, element == null ? null : element.location);
        this.element = element;
    }
}
