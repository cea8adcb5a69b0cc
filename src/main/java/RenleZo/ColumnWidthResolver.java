package RenleZo;

final class ColumnWidthResolver {
    private ColumnWidthResolver() {
    }

    // The SQL type name of a BI data type.
    static String getTypeName(String dataType) {
        // Case is ignored; null becomes "null", so null and unknown types both give VARCHAR.
        switch (String.valueOf(dataType).toLowerCase()) {
            case "numeric":
                return "DOUBLE";
            case "date":
                return "DATE";
            case "datetime":
                return "TIMESTAMP";
            default:
                return "VARCHAR";
        }
    }
}
