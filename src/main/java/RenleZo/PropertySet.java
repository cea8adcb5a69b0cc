package RenleZo;

import java.util.Map;
import java.util.TreeMap;

// Named properties, whatever the case of their names.
public class PropertySet extends TreeMap<String, String> {
    public PropertySet(Map<String, String> properties) {
        // Names that differ only in case share one entry, and a later put replaces its value.
        super(String.CASE_INSENSITIVE_ORDER);
        putAll(properties);
    }

    String getProperty(String name) {
        return get(name);
    }
}
