package RenleZo;

// The HTTP request this thread serves, if any.
public final class ContextHolder {
    /**
     * There is one value per thread, and it is null until that thread sets it.
     */
    private static final ThreadLocal<HttpRequestInfo> CURRENT = new ThreadLocal<>();

    private ContextHolder() {
    }

    public static void set(HttpRequestInfo request) {
        CURRENT.set(request);
    }

    static HttpRequestInfo current() {
        return CURRENT.get();
    }
}
