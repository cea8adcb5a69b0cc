package RenleZo;

// Ends the select being run without an error.
public class AbortException extends StackException {
    public AbortException() {
        // The cast picks the String overload of the superclass constructor for the null.
        super("abort", "abort", (String) null);
    }
}
