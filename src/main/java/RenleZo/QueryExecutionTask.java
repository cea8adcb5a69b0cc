/*
 * Opens a record cursor for a query on a parsed object path and reads every record into a list.
 * openCursor must be called before fetchAll; if the path does not parse, no cursor is opened and
 * fetchAll returns an empty list.
 */
package RenleZo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class QueryExecutionTask extends QueryTask
{
    private QueryContext context;
    private RecordCursor cursor;
    
    public QueryExecutionTask(QueryExecutor exe, QueryRequest q, Object path, Hashtable variables, QueryContext context)
    {
        super(exe, q, path, variables);
        this.context = context;
    }

    @Override
    public void openCursor() throws Exception
    {
        // Parse object path
        ObjectPath objectPath = executor.parsePath((String)path);
        if (objectPath != null)
        {
            // Open data stream
            Hashtable hashtable = this.variables;
            // A missing variable table is replaced by an empty one before the executor is called.
            if (hashtable == null)
            {
                hashtable = new Hashtable();
            }
            cursor = executor.open(query, objectPath, hashtable, context);
        }
        if (cursor != null)
        {
            cursor.setBatchSize(1);
            cursor.setTimeout(-1);

            // The context receives cursor events only if it implements CursorListener.
            if (context instanceof CursorListener)
            {
                cursor.setListener((CursorListener)context);
            }
        }
    }

    @Override
    public List<XmlElement> fetchAll() throws StackException
    {
        List<XmlElement> records = new ArrayList<>();
        if (cursor != null)
        {
            // Stops at end of data or when next reports no further record.
            while (!cursor.isEof() && cursor.next(-1))
            {
                records.add(cursor.current());
            }
        }
        return records;
    }
}
