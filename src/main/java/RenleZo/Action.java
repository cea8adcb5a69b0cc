package RenleZo;

// What a script element does when it runs.
public interface Action {
    /**
     * Throwing AbortException, a StackException, ends the select without an error.
     */
    void execute(ExecutionContext context) throws StackException;
}
