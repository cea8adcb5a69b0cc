package RenleZo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// A request on a table of a universe: its catalog, schema and table names, and its other:* properties.
public class UniverseRequest {
    final String catalog, schema, tableName, alias, filter, order;
    final boolean distinct;
    final Map<String, String> properties = new LinkedHashMap<>();

    // other holds name and value pairs
    public UniverseRequest(String catalog, String schema, String tableName, String alias, String filter, String order, boolean distinct, List<?> other) {
        this.catalog = catalog;
        this.schema = schema;
        this.tableName = tableName;
        this.alias = alias;
        this.filter = filter;
        this.order = order;
        this.distinct = distinct;
        // Reads other in pairs and drops an odd trailing item. A null item becomes the text
        // "null", and a repeated name keeps its first position but takes the later value. other
        // must not be null.
        for (int i = 0; i + 1 < other.size(); i += 2)
            properties.put(String.valueOf(other.get(i)), String.valueOf(other.get(i + 1)));
    }

    // The request with another table and its properties.
    static UniverseRequest create(UniverseRequest from, String catalog, String schema, String tableName, String alias, String filter, String order, boolean distinct) {
        // Flattens from's properties back into pairs so the constructor copies them in their
        // existing order.
        List<String> other = new ArrayList<>();
        from.properties.forEach((name, value) -> {
            other.add(name);
            other.add(value);
        });
        return new UniverseRequest(catalog, schema, tableName, alias, filter, order, distinct, other);
    }

    String getProperty(String name) {
        return properties.get(name);
    }

    String getUniverseName() {
        // Returns null when the request carried no other:universename pair.
        return properties.get("other:universename");
    }
}
