package RenleZo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

// One request of the BI REST API: its method, address, body and the elements that make its rows.
// The address may hold {name} parts, filled from the request parameters.
public class RestRequest {
    String method = "GET", url, body, repeat;
    /**
     * Parameters in the order added, appended after the url.
     */
    private final StringBuilder query = new StringBuilder();

    public RestRequest(String url) {
        this.url = url;
    }

    RestRequest(String method, String url, String repeat) {
        this.method = method;
        this.url = url;
        this.repeat = repeat;
    }

    public void addParameter(String name, String value) {
        // The first parameter starts with "?", later ones with "&"; names and values are
        // form-encoded in UTF-8, a space becoming "+".
        query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(name, StandardCharsets.UTF_8))
                .append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    // The address with its {name} parts filled from params.
    String resolve(Map<String, String> params) {
        String resolved = toString();
        for (Map.Entry<String, String> p : params.entrySet())
            if (p.getValue() != null)
                resolved = resolved.replace("{" + p.getKey().toLowerCase() + "}", p.getValue());
        return resolved;
    }

    @Override
    public String toString() {
        return url + query;
    }
}
