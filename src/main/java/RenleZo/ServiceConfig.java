package RenleZo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// The settings of a service request (an unset one reads as ""), a setting may hold several values (name#n),
// the objects it works with (connection, logger), the rows its parsers write, and the providers of its context.
public class ServiceConfig extends PropertyStore {
    /**
     * Every config registers under its name when made; a later one with the same name replaces it
     * here.
     */
    static final Map<String, ServiceConfig> named = new ConcurrentHashMap<>();
    private final String name;
    /**
     * A concurrent map: a null name or value throws NullPointerException.
     */
    final Map<String, Object> objects = new ConcurrentHashMap<>();
    public final List<Map<String, String>> output = new ArrayList<>();
    final List<ContextFallback> providers = new ArrayList<>();

    public ServiceConfig(String name) {
        this.name = name;
        named.put(name, this);
    }

    String getName() {
        return name;
    }

    public void set(String name, String value) {
        setValue(name, value);
    }

    public void setObject(String name, Object value) {
        objects.put(name, value);
    }

    String getString(String name) {
        String value = getValue(name, false);
        return value == null ? "" : value;
    }

    String getStringAt(String name, int index) {
        // index counts from 0 and the store from 1, so index 0 reads the first value.
        String value = getValue(name, false, index + 1);
        return value == null ? "" : value;
    }

    @Override
    int getCount(String name) {
        return getCount(name, false);
    }

    Object getObject(String name) {
        return objects.get(name);
    }

    XmlElement createElement() {
        return new XmlElement();
    }

    void addProvider(ContextFallback provider, String name) {
        // Providers are kept in the order added.
        providers.add(provider);
    }
}
