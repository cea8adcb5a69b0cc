package RenleZo;

// Where connection events are logged, handed in by the caller.
interface ConnectionLog {
    /**
     * info and error take the host and port of the connection that an entry concerns.
     */
    void info(String host, int port, String format, String[] args);

    void error(String host, int port, String format, String[] args);

    void log(String text);

    void setIdle(String host, boolean idle);
}
