package RenleZo;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;

// The settings of a component's engine and its configuration call: "Name" answers a setting,
// "Name=Value" sets it and answers "". Once the component is built, a change raises the engine's event.
abstract class ComponentEngine {
    /**
     * Names ignore case: "storetype" and "StoreType" are one setting.
     */
    private final Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    // what the events are raised for
    final Object owner;
    private final BiFunction<Integer, String, CodedException> error;
    boolean initializing;

    ComponentEngine(Object owner, BiFunction<Integer, String, CodedException> error) {
        this.owner = owner;
        this.error = error;
    }

    // true while the component sets its defaults
    boolean quiet() {
        return initializing;
    }

    abstract void changed(String name, String value);

    void set(String name, Object value) {
        // Byte arrays are stored as hex and the rest through String.valueOf, so null becomes
        // "null".
        String text = value instanceof byte[] ? HexUtils.toHex((byte[]) value) : String.valueOf(value);
        settings.put(name, text);
        // While quiet, a value is stored without an event.
        if (!quiet())
            changed(name, text);
    }

    String config(String request) {
        int eq = request.indexOf('=');
        String name = (eq < 0 ? request : request.substring(0, eq)).trim();
        // config() only reads or changes names already given through set(); it never creates one.
        if (!settings.containsKey(name))
            throw error.apply(101, "Unknown setting: " + name + ".");
        if (eq < 0)
            return settings.get(name);
        set(name, request.substring(eq + 1));
        return "";
    }
}
