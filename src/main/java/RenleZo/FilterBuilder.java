package RenleZo;

import java.util.ArrayList;
import java.util.List;

// The base of builders that turn a parsed query on a table (its select list, WHERE and ORDER BY) into
// an API's native query: build() checks the objects, converts the filter and adds the sorts.
public abstract class FilterBuilder {
    /**
     * The caller sets table, properties, select, where and orderBy before build().
     */
    ItemMap table;
    PropertySet properties;
    ArrayList<QueryNote> notes = new ArrayList<>();
    ExpressionList<QueryExpression> select = new ExpressionList<>();
    FilterExpression where;
    List<SortColumn> orderBy = new ArrayList<>();
    private SelectDefinition query;

    public abstract boolean convertFilter(FilterExpression filter, ArrayList<QueryNote> notes, boolean negated) throws StackException;

    public abstract void checkSupportedObjects(ExpressionList<QueryExpression> rootObjects) throws StackException;

    public abstract boolean addSortObject(SortColumn sortColumn) throws StackException;

    public abstract boolean checkObjectSupported(QueryExpression object) throws StackException;

    public abstract String getFilterName() throws StackException;

    public abstract void initializeOperators(PropertySet properties);

    ColumnInfo[] getColumns() {
        return table.getColumns();
    }

    // The query once built: the universe of the table's properties.
    SelectDefinition getQuery() {
        return query;
    }

    void build() throws StackException {
        // Objects are checked before the filter and sorts, so an unsupported object fails before
        // any conversion.
        checkSupportedObjects(select);
        if (where != null)
            convertFilter(where, notes, false);
        for (SortColumn sort : orderBy)
            addSortObject(sort);
        // The query is made last. getQuery() is null before build().
        query = new SelectDefinition(properties.getProperty("other:universeid"));
    }
}
