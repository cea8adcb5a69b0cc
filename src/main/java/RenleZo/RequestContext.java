package RenleZo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

// A call's context: its session, script and options, the sections of its values (_input, _meta),
// the item it works on, and its input and output streams.
public class RequestContext {
    final BusinessObjectsSession session;
    final CallScript script;
    final OutputStream output, errorOutput;
    final RequestOptions options;
    final int metadata;
    private final Map<String, PropertyStore> sections = new HashMap<>();
    private PropertyStore currentItem = new PropertyStore();
    final Map<String, Object> streams = new HashMap<>();

    public RequestContext(BusinessObjectsSession session, CallScript script, OutputStream output, OutputStream errorOutput,
            RequestOptions options, int metadata) {
        this.session = session;
        this.script = script;
        this.output = output;
        this.errorOutput = errorOutput;
        // A null options falls back to default options.
        this.options = options == null ? new RequestOptions() : options;
        this.metadata = metadata;
    }

    PropertyStore getSection(String name) {
        // A section is made on first use, so this never returns null.
        return sections.computeIfAbsent(name, k -> new PropertyStore());
    }

    PropertyStore getCurrentItem() {
        return currentItem;
    }

    // The address the call serves.
    String getUrl() {
        // No endpoint gives "".
        return options.endpoint == null ? "" : options.endpoint;
    }

    void addInputStream(String name, InputStream in) {
        // Input and output streams share one map, so the same name replaces the earlier stream.
        streams.put(name, in);
    }

    void addOutputStream(String name, OutputStream out) {
        streams.put(name, out);
    }

    // Starts the item the call works on from its input values; the data: values createCall set stay.
    void prepare() {
        PropertyStore previous = currentItem;
        currentItem = new PropertyStore();
        // Only data: values carry over to the new item; all others are dropped.
        previous.values().forEach((name, value) -> {
            if (name.startsWith("data:"))
                currentItem.setValue(name, value);
        });
        // Input values come last and overwrite a carried data: value of the same name.
        currentItem.copyFrom(getSection("_input"), true);
    }
}
