package RenleZo;

import java.util.HashMap;
import java.util.LinkedHashMap;

// A universe: its items by id and its operator properties.
class UniverseDefinition {
    final String id;
    /**
     * Insertion order is kept, and a repeated id replaces the value but keeps its first position.
     */
    final LinkedHashMap<String, UniverseItem> items = new LinkedHashMap<>();
    final HashMap<String, String> properties = new HashMap<>();

    UniverseDefinition(String id) {
        this.id = id;
    }

    /**
     * Returns null when no item has this id.
     */
    UniverseItem getItem(String id) {
        return items.get(id);
    }
}
