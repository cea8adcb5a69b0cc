package RenleZo;

import java.util.Map;
import java.util.TreeMap;

// The name=value pairs of a config string, separated by ';'.
public class ConnectionProperties {
    /**
     * Names match regardless of case, so "User" and "user" are one property. A later pair replaces
     * an earlier one.
     */
    final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public ConnectionProperties(String config) {
        // Pairs without '=' are skipped. Names and values are trimmed, and a value keeps any
        // further '='.
        for (String pair : config.split(";"))
            if (pair.contains("="))
                values.put(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
    }

    String getString(String name) {
        return values.get(name);
    }

    String getString(String name, String defaultValue) {
        return values.getOrDefault(name, defaultValue);
    }

    boolean getBoolean(String name, boolean defaultValue) {
        String value = values.get(name);
        // Any value other than "true", in any case, reads as false.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
