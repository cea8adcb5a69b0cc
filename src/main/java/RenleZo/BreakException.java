package RenleZo;

// Ends the case being run, as a break element does.
public class BreakException extends StackException {
    /**
     * Always built with the same fixed arguments; it carries no state.
     */
    public BreakException() {
        super("break", "break", (String) null);
    }
}
