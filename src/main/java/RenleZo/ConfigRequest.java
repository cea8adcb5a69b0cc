package RenleZo;

// One config string: "Name" reads a setting, "Name=Value" sets it, "Name[handle]=Value" targets a connection.
class ConfigRequest {
    /**
     * Name and target are trimmed and the value is not. For example " Timeout [h1] = 30" gives
     * name Timeout, target h1 and value " 30".
     */
    private final String name, target, value;

    ConfigRequest(String config) {
        int eq = config.indexOf('=');
        String left = (eq < 0 ? config : config.substring(0, eq)).trim();
        int open = left.indexOf('[');
        name = open < 0 ? left : left.substring(0, open).trim();
        // A '[' needs a ']' after it. The target is the text between the first '[' and the last
        // ']'.
        target = open < 0 ? null : left.substring(open + 1, left.lastIndexOf(']')).trim();
        // Only the first '=' splits, so "A=b=c" gives the value "b=c".
        value = eq < 0 ? null : config.substring(eq + 1);
    }

    boolean is(String setting) {
        // Setting names match regardless of case.
        return name.equalsIgnoreCase(setting);
    }

    boolean isGet() {
        return value == null;
    }

    String getName() {
        return name;
    }

    String getTarget() {
        return target;
    }

    String getValue() {
        return value;
    }

    int getIntValue() {
        // Only for a set request: a get request has a null value here.
        return Integer.parseInt(value.trim());
    }

    boolean getBoolValue() {
        return Boolean.parseBoolean(value.trim());
    }
}
