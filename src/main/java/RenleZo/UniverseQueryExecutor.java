package RenleZo;

import java.util.Hashtable;
import java.util.List;

// The connector's QueryExecutor: runs a query's filter builder on a view (catalog/schema/view) through
// QueryFlowSource and reads its rows back one at a time.
class UniverseQueryExecutor implements QueryExecutor {
    @Override
    public ObjectPath parsePath(String path) {
        ObjectPath parsed = new ObjectPath(path);
        // Only a path of exactly three parts with a nonempty view part is accepted; anything else
        // gives null.
        return parsed.parts.length == 3 && !parsed.parts[2].isEmpty() ? parsed : null;
    }

    @Override
    public RecordCursor open(QueryRequest query, ObjectPath path, Hashtable variables, QueryContext context) throws Exception {
        QueryFlowSource source = new QueryFlowSource();
        source.filter = query.filter;
        // The cursor is built on source.output after run returns, so it sees only the rows run
        // left there.
        source.run(new TaskContext(context.session, path.parts[2]));
        return new RowCursor(source.output);
    }

    // The rows read, each told to the listener as the cursor moves to it.
    private static class RowCursor implements RecordCursor {
        private final List<XmlElement> rows;
        /**
         * -1 means before the first row, so current() throws until the first successful next().
         */
        private int position = -1;
        private CursorListener listener;

        RowCursor(List<XmlElement> rows) {
            this.rows = rows;
        }

        /**
         * Batch size and the timeouts are ignored because the rows are already in a list.
         */
        @Override
        public void setBatchSize(int size) {
        }

        @Override
        public void setTimeout(int seconds) {
        }

        @Override
        public void setListener(CursorListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isEof() {
            // True when no row follows the current one, so an empty list is at EOF from the start.
            return position + 1 >= rows.size();
        }

        @Override
        public boolean next(int timeout) {
            if (isEof())
                return false;
            position++;
            // The listener hears each row after position has moved onto it.
            if (listener != null)
                listener.onRecord(current());
            return true;
        }

        @Override
        public XmlElement current() {
            return rows.get(position);
        }
    }
}
