package RenleZo;

// A case of a select: it matches when its value= is the value selected, and then runs its children.
public class CaseAction implements Action {
    private final RequestInfo element;
    private final Expression value;

    public CaseAction(RequestInfo element) {
        this.element = element;
        // A missing value= becomes the text "null" through String.valueOf, not null.
        this.value = new Expression(String.valueOf(element.getAttribute("value")), element);
        // Registers itself, so a parent's loop over child.action finds it.
        element.action = this;
    }

    boolean matches(String selected, ExecutionContext context) throws StackException {
        // An exact comparison, case included; a null selected never matches.
        return value.evaluate(context).equals(selected);
    }

    @Override
    public void execute(ExecutionContext context) throws StackException {
        for (RequestInfo child : element.getChildren())
            if (child.action != null)
                child.action.execute(context);
    }
}
