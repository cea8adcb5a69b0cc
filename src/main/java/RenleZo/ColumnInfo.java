package RenleZo;

import java.util.LinkedHashMap;
import java.util.Map;

// A column: its name, its data type as the service names it, and its properties (other:itemid, other:type, ...).
public class ColumnInfo {
    private final String name, dataType;
    /**
     * Insertion order is kept, so getPropertyNames lists names as they were added.
     */
    final Map<String, String> properties = new LinkedHashMap<>();

    public ColumnInfo(String name, String dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public String getDataType() {
        return dataType;
    }

    public String getProperty(String name) {
        // A missing property gives null; names are case-sensitive.
        return properties.get(name);
    }

    public String[] getPropertyNames() {
        return properties.keySet().toArray(new String[0]);
    }
}
