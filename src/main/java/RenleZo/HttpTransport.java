package RenleZo;

// A session's endpoint reached over HTTP, with the session's cache.
public class HttpTransport implements Transport {
    private final String endpoint;
    /**
     * The session's cache, kept by reference.
     */
    final SessionCache cache;

    public HttpTransport(String endpoint, SessionCache cache) {
        this.endpoint = endpoint;
        this.cache = cache;
    }

    @Override
    public String getEndpoint() {
        return endpoint;
    }
}
