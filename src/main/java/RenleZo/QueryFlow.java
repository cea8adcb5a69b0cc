package RenleZo;

import java.util.Hashtable;

// A flow of a query: the data column of each of its items, by item id and by item name.
class QueryFlow {
    final String id;
    private final Hashtable<String, String> columnsById = new Hashtable<>(), columnsByName = new Hashtable<>();

    QueryFlow(XmlElement row) {
        id = row.get("id");
        for (String name : row.findNames("itemref*@id")) {
            // Drops "@id" to get the item's prefix: "itemref3@id" gives "itemref3".
            String ref = name.substring(0, name.length() - "@id".length());
            // Hashtable takes no nulls, so an item lacking its id, name or column throws
            // NullPointerException.
            columnsById.put(row.get(name), row.get(ref + "@column"));
            columnsByName.put(row.get(ref + "@name"), row.get(ref + "@column"));
        }
    }

    Hashtable getColumnsById() {
        return columnsById;
    }

    Hashtable getColumnsByName() {
        return columnsByName;
    }
}
