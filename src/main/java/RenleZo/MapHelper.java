package RenleZo;

import java.util.Map;

final class MapHelper {
    private MapHelper() {
    }

    // The value of a form field; a one-element array stands for its element.
    static Object getValue(Map map, String name) {
        Object value = map.get(name);
        // Arrays of other lengths, and values that are not arrays, come back unchanged.
        return value instanceof String[] && ((String[]) value).length == 1 ? ((String[]) value)[0] : value;
    }
}
