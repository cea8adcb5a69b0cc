package RenleZo;

import java.util.ArrayList;
import java.util.Collection;

// A list of values; a value may hold several strings.
class ValueList {
    final ArrayList<Object> values = new ArrayList<>();

    Object getValue(int index) {
        // An index past the end gives null instead of throwing, but a negative index still throws.
        return index < values.size() ? values.get(index) : null;
    }

    // A value as strings: an array or collection item by item, text split at commas.
    static String[] toStrings(Object value) {
        if (value == null)
            return new String[0];
        // Returns the array itself, not a copy.
        if (value instanceof String[])
            return (String[]) value;
        if (value instanceof Collection)
            return ((Collection<?>) value).stream().map(String::valueOf).toArray(String[]::new);
        // Text is split at every comma without trimming, so "a, b" gives "a" and " b". Trailing
        // empty parts are dropped, so "a,b," gives two parts.
        return value.toString().split(",");
    }
}
