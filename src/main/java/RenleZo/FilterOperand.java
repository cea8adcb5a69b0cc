package RenleZo;

// One side of a comparison: its column (and the column's name as value), or its value or values.
class FilterOperand {
    /**
     * Fields that a caller does not set stay null.
     */
    ColumnInfo column;
    String value;
    java.util.List<String> values;

    ColumnInfo getColumn() {
        return column;
    }

    String getValue() {
        return value;
    }

    java.util.List<String> getValues() {
        return values;
    }
}
