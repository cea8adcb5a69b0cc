package RenleZo;

import java.util.TreeMap;

// The items of a universe as columns, by name.
class ItemMap extends TreeMap<String, ColumnInfo> {
    ItemMap() {
        super(String.CASE_INSENSITIVE_ORDER);
    }

    ColumnInfo get(String name) {
        return super.get(name);
    }
}
