package RenleZo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

// A set of named values (a flattened XML element, or request properties) with child elements.
public class XmlElement {
    /**
     * Insertion order is kept, so findNames and toString list names in the order they were first
     * set.
     */
    private Map<String, String> values = new LinkedHashMap<>();
    private Vector<XmlElement> children = new Vector<>();

    public String get(String name) {
        return values.get(name);
    }

    public void set(String name, String value) {
        // Setting an existing name replaces its value in place.
        values.put(name, value);
    }

    public String getAttribute(String name) {
        return get(name);
    }

    public void setAttribute(String name, String value) {
        set(name, value);
    }

    // The names that match a pattern where '*' stands for any run of characters.
    public String[] findNames(String pattern) {
        // '?' also matches any one character, and the whole name must match, so "col*" finds col1
        // but not xcol.
        return values.keySet().stream().filter(n -> WildcardMatcher.matches(n, pattern)).toArray(String[]::new);
    }

    public Map<String, String> getValues() {
        // Returns the live map, so changes made through it change this element.
        return values;
    }

    public void setValues(HashMap<String, String> values) {
        // The map is copied, so later changes to the argument are not seen; the order follows that
        // HashMap's iteration.
        this.values = new LinkedHashMap<>(values);
    }

    public void setChildren(Vector<XmlElement> children) {
        // Kept as given, not copied.
        this.children = children;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
