package RenleZo;

// What a data source answers: its lifecycle, its metadata and its queries.
public interface DataProvider {
    /**
     * Every method declares Exception, so callers must handle any failure.
     */
    boolean open() throws Exception;

    void initialize(boolean x) throws Exception;

    void prepare() throws Exception;

    void validate() throws Exception;

    DataProvider getDelegate() throws Exception;

    void setTargetColumn(int column) throws Exception;

    void useSchema(SchemaNode schema) throws Exception;

    void reset() throws Exception;

    CatalogInfo[] getCatalogs() throws Exception;

    SchemaInfo[] getSchemas(String catalog) throws Exception;

    UniverseRequest[] getTables(String catalog, String schema, String table, String[] types) throws Exception;

    ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception;

    ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception;

    ParameterInfo[] getProcedureParameters(String catalog, String schema, String procedure, int type) throws Exception;

    IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception;

    PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

    ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception;

    SchemaNode getRootNode(MetadataFilter filter) throws Exception;

    ColumnSet getColumnSet(SchemaNode parent) throws Exception;

    TableResult query(SchemaNode table, ColumnSelection columns, int limit) throws Exception;

    void close() throws Exception;

    void commit() throws Exception;

    void flush() throws Exception;
}
