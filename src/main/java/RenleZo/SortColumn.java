package RenleZo;

/**
 * An immutable pair of a column name and its direction.
 */
class SortColumn {
    private final String columnName;
    private final SortDirection direction;

    SortColumn(String columnName, SortDirection direction) {
        this.columnName = columnName;
        this.direction = direction;
    }

    String getColumnName() {
        return columnName;
    }

    SortDirection getDirection() {
        return direction;
    }
}
