package RenleZo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// The base of sources that read a query's flow page by page: the query (its source and paging), the request
// input and the rows out, the filter builder, the connection and the table's settings, and the paging state.
// run() reads every page: each request fetches one page and sets pageState when another follows.
public abstract class QueryFlowBase {
    // the table read and the rows it may skip (OFFSET) or the count known (LIMIT), -1 for none
    static class Query {
        private final String source;
        private final Paging paging = new Paging();

        Query(String source) {
            this.source = source;
        }

        String getSource() {
            return source;
        }

        Paging getPaging() {
            return paging;
        }
    }

    static class Paging {
        /**
         * The offset starts at 0 and rowCount at -1, meaning no known count.
         */
        int offset, rowCount = -1;

        int getOffset() {
            return offset;
        }

        int getRowCount() {
            return rowCount;
        }
    }

    Query query;
    XmlElement input;
    final List<XmlElement> output = new ArrayList<>();
    FilterBuilder filter;
    RestClient connection;
    Map<String, String> settings;
    String baseUrl, url, xpath, httpMethod = "get", tableName, operation = "select", skip = "0", nextPage;
    int top, pageSize = 100, pagingMode = 1;
    boolean tokenPaging, hierarchical;
    // where the next page starts, once a page is read and another follows
    static class PageState {
        String next;

        void set(String next) {
            this.next = next;
        }
    }

    final PageState pageState = new PageState();

    public abstract void execute() throws StackException;

    public abstract void prepareRequest() throws StackException;

    public abstract void processRow(XmlElement row) throws StackException;

    public abstract void afterRequest(XmlElement last) throws StackException;

    // Reads every row of the context's table through the filter the caller set, logged on as its session.
    public void run(TaskContext context) throws StackException {
        UniverseQueryService service = BaseTask.connect(new ConnectionDefinition(context.session));
        connection = service.client;
        baseUrl = service.baseUrl;
        tableName = context.tableName;
        settings = TaskFilter.create(context.writer, tableName, true).options;
        // The session's PageSize replaces the default 100, and top starts equal to it.
        pageSize = context.session.getInt("PageSize", pageSize);
        top = pageSize;
        // A query set before run is kept.
        query = query == null ? new Query(tableName) : query;
        input = connection.createInput();
        input.set("universeid", settings.get("other:universeid"));
        ItemMap table = new ItemMap();
        UniverseDefinition universe = service.buildTable(settings.get("other:universeid"));
        for (String key : StringUtils.split(settings.get("other:columnkeys"), ",")) {
            UniverseItem item = universe.getItem(key);
            if (item != null) {
                ColumnInfo column = UniverseSchemaHelper.toColumn(null, item);
                // "true" only for a Dimension item when no column already in the table has
                // other:type "dimension".
                column.properties.put("other:defaultdimension", String.valueOf(table.values().stream().noneMatch(
                        c -> "dimension".equals(c.getProperty("other:type"))) && item.type.equalsIgnoreCase("Dimension")));
                table.put(item.name, column);
            }
        }
        // The filter must be set before run, or this throws.
        filter.table = table;
        filter.initializeOperators(new PropertySet(settings));
        do {
            // The state the last page left is taken and then cleared. The loop ends unless execute
            // sets it again, and the first pass starts with null.
            nextPage = pageState.next;
            pageState.set(null);
            execute();
        } while (pageState.next != null);
        // Rows are pushed only after every page is read, since output collects across pages.
        for (XmlElement row : output) {
            row.getValues().forEach(context::setField);
            context.pushRecord();
        }
    }

    // Fetches the page that prepareRequest describes: each row at xpath goes through processRow to the output.
    void request(String operation, XmlElement input, QueryFlowBase handler, List<XmlElement> output) throws StackException {
        handler.prepareRequest();
        // The method is sent in upper case: "get" becomes "GET".
        XmlElement[] rows = RestClient.rows(connection.send(httpMethod.toUpperCase(), url, null, input.getValues()), xpath, Map.of());
        for (XmlElement row : rows) {
            handler.processRow(row);
            output.add(row);
        }
        // The last row of the page, or null when the page is empty.
        handler.afterRequest(rows.length == 0 ? null : rows[rows.length - 1]);
    }

    // Moves skip to the next page of offset paging.
    void applyPaging() {
        // Token paging, and an empty or missing next page, leave skip as it is.
        if (!StringUtils.isNullOrEmpty(nextPage) && !tokenPaging)
            skip = nextPage;
    }

    // The key of the query that the filter builds on a source.
    String getQueryKey(String source) {
        // The key changes whenever the where, select or order by of the filter changes.
        return "query:" + source + ":" + filter.where + ":" + filter.select + ":" + filter.orderBy;
    }

    ArrayList<QueryFlow> getQueryFlows(String queryId) throws StackException {
        ArrayList<QueryFlow> flows = new ArrayList<>();
        // A copy, so queryid does not land in the connection's own params.
        Map<String, String> params = new java.util.TreeMap<>(connection.params);
        params.put("queryid", queryId);
        for (XmlElement row : connection.fetch(new RestRequest("GET", "{url}/sl/v1/queries/{queryid}", "/query/flows/flow"), params))
            flows.add(new QueryFlow(row));
        return flows;
    }
}
