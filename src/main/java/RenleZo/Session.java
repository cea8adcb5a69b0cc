package RenleZo;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

// A connection: its properties (Url, User, Password, Location, AddFolderPrefix, ...), a cache,
// and the per-connection values that ConnectionState keeps.
public class Session implements PropertySource {
    /**
     * Keys compare without case, so "url" and "Url" name one property and a later setValue
     * replaces the earlier.
     */
    private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final HashMap<String, Object> cache = new HashMap<>();
    final HashMap<String, Object> state = new HashMap<>();

    public void setValue(String name, String value) {
        properties.put(name, value);
    }

    @Override
    public String getProperty(String name) {
        return properties.get(name);
    }

    /**
     * A missing value, or one that is not an int, gives the default.
     */
    public int getInt(String name, int defaultValue) {
        return StringUtils.parseInt(getProperty(name), defaultValue);
    }

    public HashMap<String, Object> getCache() {
        return cache;
    }

    Map<String, String> getProperties() {
        return properties;
    }
}
