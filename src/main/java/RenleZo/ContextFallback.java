package RenleZo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Reads the context of a service from its root in JSON: its @odata.context, the address of its metadata.
class ContextFallback {
    Map<String, Object> context(ServiceConfig config) throws StackException {
        HttpRequest request = new HttpRequest(config.getName(), TaskFilter.createFilter(config));
        request.setHeader("Accept", "application/json");
        String url = config.getString("_odataserviceurl");
        // A non-empty _odataserviceurl takes precedence over url.
        request.setUrl(StringUtils.isEmpty(url) ? config.getString("url") : url);
        HttpRequestProcessor processor = new HttpRequestProcessor(request);
        processor.execute("GET");
        Map<String, Object> fields = new HashMap<>();
        // This is a pattern, not a JSON parser. Only the first string-valued @odata.context is
        // taken, and it ends at the next quote.
        Matcher m = Pattern.compile("\"(@odata\\.context)\"\\s*:\\s*\"([^\"]*)\"").matcher(processor.body);
        if (m.find())
            fields.put(m.group(1), m.group(2));
        // The map is empty when the body has no such field.
        return fields;
    }
}
