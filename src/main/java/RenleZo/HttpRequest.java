package RenleZo;

import java.util.Hashtable;

// An HTTP request to be sent: its address, headers, and the logger and timeout of its service.
class HttpRequest {
    final String name;
    final TaskFilter filter;
    /**
     * Headers are kept by exact name. Hashtable rejects null names and values, so setHeader needs
     * both.
     */
    private final Hashtable<String, String> headers = new Hashtable<>();
    String url;
    Logger logger;

    HttpRequest(String name, TaskFilter filter) {
        this.name = name;
        this.filter = filter;
    }

    Hashtable<String, String> getHeaders() {
        return headers;
    }

    void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Replaces any Authorization header set before, including one set through setHeader under that
     * exact name.
     */
    void setAuthorization(String value) {
        headers.put("Authorization", value);
    }

    void setLogger(Logger logger) {
        this.logger = logger;
    }

    void setUrl(String url) {
        this.url = url;
    }
}
