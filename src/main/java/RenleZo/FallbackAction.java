package RenleZo;

// The default of a select: it runs its children when no case matched.
public class FallbackAction implements Action {
    private final RequestInfo element;

    public FallbackAction(RequestInfo element) {
        this.element = element;
        // The action registers itself on its element.
        element.action = this;
    }

    @Override
    public void execute(ExecutionContext context) throws StackException {
        for (RequestInfo child : element.getChildren())
            if (child.action != null)
                child.action.execute(context);
    }
}
