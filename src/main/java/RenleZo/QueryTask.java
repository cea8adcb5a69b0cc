package RenleZo;

import java.util.Hashtable;
import java.util.List;

// A query run through an executor on an object path: open a cursor, then fetch its records.
abstract class QueryTask {
    final QueryExecutor executor;
    final QueryRequest query;
    final Object path;
    final Hashtable variables;

    QueryTask(QueryExecutor executor, QueryRequest query, Object path, Hashtable variables) {
        this.executor = executor;
        this.query = query;
        this.path = path;
        this.variables = variables;
    }

    public abstract void openCursor() throws Exception;

    public abstract List<XmlElement> fetchAll() throws StackException;
}
