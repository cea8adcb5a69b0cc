package RenleZo;

import java.util.Arrays;
import java.util.List;

// The part of a query that one of its flows answers: the flow's id and the items it holds.
class SchemaPart {
    private final String suffix;
    private final List<String> itemIds;

    SchemaPart(String suffix, List<String> itemIds) {
        this.suffix = suffix;
        this.itemIds = itemIds;
    }

    String getSuffix() {
        return suffix;
    }

    ColumnInfo[] columnsFor(ColumnInfo[] columns) {
        // Keeps the columns whose other:itemid is one of this part's items, in the order the
        // columns came.
        return Arrays.stream(columns).filter(c -> itemIds.contains(c.getProperty("other:itemid"))).toArray(ColumnInfo[]::new);
    }
}
