package RenleZo;

import java.util.LinkedHashMap;

// The items of a universe (or the columns of a table) as columns, by name whatever its case, in their order.
class ItemMap extends LinkedHashMap<String, ColumnInfo> {
    ColumnInfo get(String name) {
        return super.get(name.toLowerCase());
    }

    @Override
    public ColumnInfo put(String name, ColumnInfo column) {
        return super.put(name.toLowerCase(), column);
    }

    ColumnInfo getColumn(String name) {
        return get(name);
    }

    ColumnInfo[] getColumns() {
        return values().toArray(new ColumnInfo[0]);
    }
}
