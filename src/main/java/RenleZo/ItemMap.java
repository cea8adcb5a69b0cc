package RenleZo;

import java.util.LinkedHashMap;

// The items of a universe (or the columns of a table) as columns, by name whatever its case, in their order.
class ItemMap extends LinkedHashMap<String, ColumnInfo> {
    // The item of that name; there must be one.
    ColumnInfo get(String name) throws ServiceException {
        // getColumn lowers the name before the lookup.
        ColumnInfo column = getColumn(name);
        if (column == null)
            throw new ServiceException("500", "The universe has no item " + name + ".");
        return column;
    }

    @Override
    public ColumnInfo put(String name, ColumnInfo column) {
        // Keys are stored lower-case, so a later name that differs only in case replaces the value
        // but keeps the first position.
        return super.put(name.toLowerCase(), column);
    }

    // The column of that name, or null.
    ColumnInfo getColumn(String name) {
        return super.get(name.toLowerCase());
    }

    ColumnInfo[] getColumns() {
        return values().toArray(new ColumnInfo[0]);
    }
}
