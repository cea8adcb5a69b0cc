package RenleZo;

import java.util.HashMap;

// An annotation of a column: its Term and its other properties.
class TermAnnotation {
    /**
     * Maps each property name to one value, so a later put replaces the earlier one.
     */
    final HashMap<String, String> properties = new HashMap<>();
}
