package RenleZo;

import java.util.Hashtable;

// Runs queries for a QueryTask; handed in by the caller.
interface QueryExecutor {
    ObjectPath parsePath(String path);

    /**
     * Opens a cursor for the query on the parsed path, with the variables given.
     */
    RecordCursor open(QueryRequest query, ObjectPath path, Hashtable variables, QueryContext context) throws Exception;
}
