package RenleZo;

// Where the library logs, handed in by the caller.
public interface Logger {
    /**
     * HttpRequestProcessor logs each request at level 2 with the source "http".
     */
    void log(int level, String source, String message);
}
