package RenleZo;

import java.util.HashMap;

// A universe as listed: its id, name, type and properties, with its items once loaded.
class UniverseInfo extends UniverseDefinition {
    /**
     * Both stay null until they are set, because the constructor takes only the id.
     */
    private String name, type;

    UniverseInfo(String id) {
        super(id);
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    String getType() {
        return type;
    }

    void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the live map rather than a copy, so changes made through it show in the universe.
     */
    HashMap<String, String> getProperties() {
        return properties;
    }
}
