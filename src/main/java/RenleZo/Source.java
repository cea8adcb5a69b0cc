package RenleZo;

// A source of rows that the driver runs as a task.
public interface Source {
    String getName();

    /**
     * Failures reach the caller as StackException or one of its subclasses.
     */
    void run(TaskContext context) throws StackException;
}
