package RenleZo;

import java.util.Map;
import java.util.TreeMap;

// The HTTP request being served: its method and headers.
public class HttpRequestInfo {
    private final String method;
    /**
     * Case-insensitive, so getHeader("content-type") finds Content-Type. The passed map is copied
     * in, and of two names differing only in case the later one wins.
     */
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public HttpRequestInfo(String method, Map<String, String> headers) {
        this.method = method;
        this.headers.putAll(headers);
    }

    HttpRequestInfo getRequest() {
        return this;
    }

    String getMethod() {
        return method;
    }

    String getHeader(String name) {
        return headers.get(name);
    }
}
