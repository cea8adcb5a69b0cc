package RenleZo;

// Receives each row of a task that TaskContext.runTask runs.
interface TaskResultHandler {
    /**
     * Each call gets one row, and the handler may refuse it by throwing StackException.
     */
    void handleTaskResult(XmlElement row) throws StackException;
}
