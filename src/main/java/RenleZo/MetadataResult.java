package RenleZo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// A service's metadata: its entity sets with their types, and each type's keys and properties with their types.
public class MetadataResult {
    /**
     * Every map keeps the document's order.
     */
    public final Map<String, String> entitySets = new LinkedHashMap<>();
    public final Map<String, List<String>> keys = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> properties = new LinkedHashMap<>();

    void addProperty(String type, String name, String propertyType) {
        properties.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(name, propertyType);
        // Every type that has a property also gets a key list, which may be empty.
        keys.computeIfAbsent(type, t -> new ArrayList<>());
    }
}
