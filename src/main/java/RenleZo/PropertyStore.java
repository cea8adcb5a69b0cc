package RenleZo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

// The values of an item: named values, where the n-th value of a name is kept as name#n (from 1),
// attributes, child items, and for an indexed item a plain list of values.
public class PropertyStore {
    /**
     * Insertion order is kept, and getValue(int) and getNames follow it.
     */
    private final LinkedHashMap<String, String> values = new LinkedHashMap<>();
    private HashMap attributes = new HashMap();
    private final ArrayList children = new ArrayList();
    private Vector list = new Vector();
    private final boolean indexed;
    boolean flag;

    public PropertyStore() {
        this(false);
    }

    public PropertyStore(boolean indexed) {
        this.indexed = indexed;
    }

    /**
     * Cuts at the first '#': "a#2" gives "a", and a name without '#' comes back whole.
     */
    private static String base(String name) {
        int hash = name.indexOf('#');
        return hash < 0 ? name : name.substring(0, hash);
    }

    // The stored name for a name, exactly or, when not strict, whatever its case.
    private String find(String name, boolean strict) {
        // Strict gives the name as it is. Otherwise the first stored name equal to it, ignoring
        // case, is used. With no match the name comes back unchanged and the lookup finds nothing.
        if (values.containsKey(name) || strict)
            return name;
        for (String key : values.keySet())
            if (key.equalsIgnoreCase(name))
                return key;
        return name;
    }

    Map<String, String> values() {
        return values;
    }

    void setValue(String name, String value) {
        values.put(name, value);
    }

    void setProperty(String name, String value) {
        setValue(name, value);
    }

    // "name#" adds the next indexed value of name; any other name is set.
    void addValue(String name, String value) {
        // The plain name counts too: with "a" and "a#1" stored, "a#" adds "a#3".
        if (name.endsWith("#"))
            values.put(name + (getCount(base(name)) + 1), value);
        else
            values.put(name, value);
    }

    void setIndexedValue(String name, String value, int index) {
        // The index here counts from 0: index 0 stores name#1. Any #n already on the name is
        // dropped.
        values.put(base(name) + "#" + (index + 1), value);
    }

    void setValueList(String name, Vector list) {
        // The old values of the name go first, so the list replaces them. A null element is stored
        // as "null".
        removeProperty(name);
        for (Object value : list)
            addValue(name + "#", String.valueOf(value));
    }

    void removeProperty(String name) {
        // Matches the base exactly and with case, removing both the plain name and every name#n.
        values.keySet().removeIf(key -> base(key).equals(name));
    }

    // Removes the values whose names match the pattern ('*' for any run of characters).
    void reset(String pattern) {
        values.keySet().removeIf(key -> WildcardMatcher.matches(base(key), pattern));
    }

    String getValue(String name, boolean strict) {
        return getValue(name, strict, 1);
    }

    // The index-th value (from 1) of a name; the plain value of the name is its first.
    String getValue(String name, boolean strict, int index) {
        String indexedValue = values.get(find(base(name) + "#" + index, strict));
        // Only index 1 falls back to the plain name. A missing name#2 or higher gives null.
        return indexedValue != null || index > 1 ? indexedValue : values.get(find(name, strict));
    }

    String getValue(int index) {
        if (indexed)
            return index < list.size() ? String.valueOf(list.get(index)) : null;
        // Copies every value on each call. A negative index throws.
        return index < values.size() ? new ArrayList<>(values.values()).get(index) : null;
    }

    int getCount(String name) {
        return getCount(name, true);
    }

    int getCount(String name, boolean strict) {
        int count = 0;
        for (String key : values.keySet())
            if (strict ? base(key).equals(name) : base(key).equalsIgnoreCase(name))
                count++;
        return count;
    }

    // The names, once each without their #n, that match the filter (null for all).
    Vector getNames(String filter, boolean strict) {
        Vector names = new Vector();
        for (String key : values.keySet()) {
            String name = base(key);
            // When not strict, both the name and the filter are lowercased, so case is ignored.
            boolean match = filter == null || WildcardMatcher.matches(strict ? name : name.toLowerCase(), strict ? filter : filter.toLowerCase());
            if (match && !names.contains(name))
                names.add(name);
        }
        return names;
    }

    void copyFrom(PropertyStore other, boolean overwrite) {
        for (Map.Entry<String, String> e : other.values.entrySet())
            if (overwrite || !values.containsKey(e.getKey()))
                values.put(e.getKey(), e.getValue());
    }

    boolean isIndexed() {
        return indexed;
    }

    void setFlag(boolean on) {
        flag = on;
    }

    HashMap getAttributes() {
        // The map itself is returned, so changes to it change this store.
        return attributes;
    }

    void setAttributes(HashMap attributes) {
        this.attributes = attributes;
    }

    ArrayList getChildren() {
        return children;
    }

    Vector getValues() {
        // The list itself is returned, and setValues keeps the caller's list as given.
        return list;
    }

    void setValues(Vector list) {
        this.list = list;
    }
}
