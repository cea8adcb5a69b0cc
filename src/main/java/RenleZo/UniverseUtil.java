package RenleZo;

class UniverseUtil extends UniverseSchemaHelper {
    // The columns of the chosen dimension and measure items of a universe.
    static ColumnInfo[] buildItemColumns(Session session, UniverseInfo universe, String[] dimensions, String[] measures) throws ServiceException {
        // Dimensions come first, then measures, each in the order given. For example, 2 dimensions
        // and 1 measure fill columns 0 and 1 from dimensions and column 2 from measures[0].
        ColumnInfo[] columns = new ColumnInfo[dimensions.length + measures.length];
        ConnectionDefinition connection = new ConnectionDefinition(session);
        for (int i = 0; i < columns.length; i++) {
            String id = i < dimensions.length ? dimensions[i] : measures[i - dimensions.length];
            UniverseItem item = universe.getItem(id);
            // An unknown id stops the whole build, so no partial array is ever returned.
            if (item == null)
                throw new ServiceException("CreateSchema", "The universe has no item " + id + ".");
            columns[i] = toColumn(connection, item);
        }
        return columns;
    }
}
