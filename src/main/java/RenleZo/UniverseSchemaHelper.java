package RenleZo;

class UniverseSchemaHelper {
    // Loads the item rows of a universe's outline (UniverseDetailsRequest).
    static void loadUniverseItems(UniverseDefinition universe, XmlElement[] rows) {
        // A row without an id is stored under a null key, and a repeated id replaces the earlier
        // item.
        for (XmlElement row : rows) {
            UniverseItem item = new UniverseItem();
            item.id = row.get("id");
            item.name = row.get("name");
            item.type = row.get("type");
            item.dataType = row.get("datatype");
            item.path = row.get("path");
            item.description = row.get("description");
            universe.items.put(item.id, item);
        }
    }

    static void loadItems(UniverseDefinition universe, XmlElement[] rows) {
        loadUniverseItems(universe, rows);
    }

    // Loads the name and value rows of a universe's operator properties (UniverseDimensionsRequest).
    static void loadOperatorProperties(UniverseDefinition universe, XmlElement[] rows) {
        // A repeated name keeps its last value, and since this is a HashMap no order is kept.
        for (XmlElement row : rows)
            universe.properties.put(row.get("name"), row.get("value"));
    }

    static ColumnInfo toColumn(ConnectionDefinition connection, UniverseItem item) {
        ColumnInfo column = new ColumnInfo(item.name, item.dataType);
        column.properties.put("other:itemid", item.id);
        column.properties.put("other:itempath", item.path);
        // item.type must not be null. For example, type Dimension gives other:type "dimension".
        column.properties.put("other:type", item.type.toLowerCase());
        // Filter items of any letter case are marked as pseudo columns.
        if (item.type.equalsIgnoreCase("Filter"))
            column.properties.put("IsPseudoColumn", "true");
        if (!StringUtils.isEmpty(item.description))
            column.properties.put("Description", item.description);
        return column;
    }

    /**
     * Each row holds the SQL operator, the API name, and the API name of its negation. Matching
     * compares whole strings without case, so NOT IN and IS NOT NULL match only with single
     * spaces.
     */
    private static final String[][] OPERATORS = {{"=", "Equal", "NotEqual"}, {"<>", "NotEqual", "Equal"}, {"!=", "NotEqual", "Equal"},
            {">", "Greater", "LessOrEqual"}, {">=", "GreaterOrEqual", "Less"}, {"<", "Less", "GreaterOrEqual"},
            {"<=", "LessOrEqual", "Greater"}, {"IN", "InList", "NotInList"}, {"NOT IN", "NotInList", "InList"},
            {"IS NULL", "IsNull", "IsNotNull"}, {"IS NOT NULL", "IsNotNull", "IsNull"}};

    // The API's name of a SQL comparison operator, or of its negation; null for one it has none for.
    static String getOperatorName(String operator, boolean negated) {
        // The first match wins. For example, ("<>", true) gives Equal, ("is null", false) gives
        // IsNull, and LIKE gives null.
        for (String[] names : OPERATORS)
            if (names[0].equalsIgnoreCase(operator))
                return names[negated ? 2 : 1];
        return null;
    }

    // An item path as query specifications write it.
    static String formatPath(String itemPath) {
        return itemPath;
    }

    static String getDataType(ColumnInfo column) {
        return column.getDataType();
    }
}
