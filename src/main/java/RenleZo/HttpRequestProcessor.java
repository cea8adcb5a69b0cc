package RenleZo;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Sends an HttpRequest and keeps the status code, the response headers (by lower-case name) and the body,
// which it hands to the handler attached; a status of 400 or more fails with the service's message.
class HttpRequestProcessor {
    /**
     * One client is shared by all processors.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    final HttpRequest request;
    private int statusCode;
    private final Hashtable<String, String> responseHeaders = new Hashtable<>();
    private byte[] upload;
    String body;
    HeaderValidator handler;

    HttpRequestProcessor(HttpRequest request) {
        this.request = request;
    }

    void loadBodyFromFile(String filename) throws StackException {
        try {
            upload = StringUtils.isEmpty(filename) ? null : Files.readAllBytes(Paths.get(filename));
        } catch (IOException e) {
            throw new StackException("500", "Could not read " + filename + ".", e);
        }
    }

    void execute(String method) throws StackException {
        // With no file loaded, the request has no body. URI.create throws IllegalArgumentException
        // on a malformed url.
        java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(URI.create(request.url))
                .method(method, upload == null ? java.net.http.HttpRequest.BodyPublishers.noBody() : java.net.http.HttpRequest.BodyPublishers.ofByteArray(upload));
        // The builder's setHeader replaces, so each header name is sent once.
        request.getHeaders().forEach(builder::setHeader);
        // A missing or non-positive timeout option, in seconds, leaves the request without a
        // timeout.
        int timeout = StringUtils.parseInt(request.filter == null ? null : request.filter.getOption("timeout"), 0);
        if (timeout > 0)
            builder.timeout(Duration.ofSeconds(timeout));
        if (request.logger != null)
            request.logger.log(2, "http", method + " " + request.url);
        try {
            HttpResponse<String> response = HTTP.send(builder.build(), HttpResponse.BodyHandlers.ofString());
            statusCode = response.statusCode();
            // Only the first value of each header is kept, under its lower-case name, which is how
            // HeaderValidator looks names up.
            response.headers().map().forEach((name, values) -> responseHeaders.put(name.toLowerCase(), values.get(0)));
            body = response.body();
        } catch (HttpTimeoutException e) {
            // Status 0 marks that no reply arrived.
            statusCode = 0;
            throw new StackException("0", "The request timeout expired.", e);
        } catch (IOException | InterruptedException e) {
            statusCode = 0;
            throw new StackException("0", "The request failed: " + e, e);
        }
        // Error replies fail here, before the handler sees them.
        if (statusCode >= 400)
            throw new StackException(String.valueOf(statusCode), statusCode + ": " + message(body), (String) null);
        // Set only when a HeaderValidator has registered itself on this processor.
        if (handler != null)
            handler.receive(this);
    }

    // The "message" of an OData error reply, else the reply.
    private static String message(String body) {
        // Matches a JSON "message", plain or nested as an object with "value", or an XML message
        // element with any prefix. For example, "message":{"lang":"en","value":"Not found"} gives
        // Not found.
        Matcher m = Pattern.compile("\"message\"\\s*:\\s*(?:\\{[^}]*\"value\"\\s*:\\s*)?\"([^\"]*)\"|<(?:\\w+:)?message[^>]*>([^<]*)<").matcher(body);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : body;
    }

    int getStatusCode() {
        return statusCode;
    }

    Hashtable<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * Clears the body and the uploaded file so the request can be sent again without them; the
     * status and the response headers stay.
     */
    void reset() {
        body = null;
        upload = null;
    }
}
