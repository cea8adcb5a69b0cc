/*
 * Reads the rows of a server-side query flow page by page over HTTP. execute first makes sure the
 * connection's session map holds a query ID, running the query if none is cached. It then uses the
 * cached row count and the current page token to decide whether to request another page.
 * prepareRequest builds the page URL from skip and top and, when the sysreport setting is on,
 * loads the flow's column maps once per session; processRow uses those maps to fill empty columns
 * from other columns. afterRequest stores the next skip offset as page state.
 */
package RenleZo;

import java.util.ArrayList;
import java.util.Hashtable;

public class QueryFlowSource extends QueryFlowBase implements Source {

    /**
     * Static, so lookups and first-time loads of a session's cached flow list are serialized
     * across all instances.
     */
    private static final Object LOCK = new Object();

    /**
     * Maps item IDs to column names, taken from the first query flow when sysreport is on.
     */
    private Hashtable columnMap = new Hashtable();

    /**
     * Maps resolved column names to the columns holding their values.
     */
    private Hashtable valueMap = new Hashtable();

    private boolean sysReport = false;

    /**
     * Cleared when the current page is trimmed to end at the row count, so afterRequest then
     * records no further page.
     */
    private boolean fullLoad = true;

    @Override
    public void execute() throws StackException {
        try {
            resolveQueryId();
            if (shouldFetchMore()) {
                request(operation, this.input, this, this.output);
            }
        } catch (StackException ex) {
            // An error containing WSR 05001 ends execution quietly. Other messages carrying WSR,
            // IES or WIS codes become a generic 500 error that includes the original message, and
            // anything else propagates unchanged.
            if (StringUtils.contains(StringUtils.getErrorText(ex), "WSR 05001", true)) {
                return;
            } else if (StringUtils.contains(ex.getMessage(), "WSR", false) || StringUtils.contains(ex.getMessage(), "IES", false) || StringUtils.contains(ex.getMessage(), "WIS", false)) {
                throw ErrorFactory.create("500", "{0}\n\rGeneric SAP BO BI Error. Please obtain the SAP error code and do a search on SAP Help Portal: https://help.sap.com/viewer/index", ex.getMessage());
            } else {
                throw ex;
            }
        }
    }

    private boolean shouldFetchMore() throws StackException {
        // Example with token paging off, offset 0, top 100 and count 250: on the first call
        // nextPage is empty, so skip becomes "0" and a fetch happens. When nextPage is "200",
        // doneCount is 200, which is below 250, but 250 <= 300, so top is cut to 50 and fullLoad
        // clears.
        boolean fetchMore = true;
        int count = fetchRowCount();
        int start = Math.max(this.query.getPaging().getOffset(), 0);
        // A zero count returns before applyPaging, so no request is made.
        if (count == 0) {
            return false;
        }
        if (StringUtils.isNullOrEmpty(nextPage)) {
            skip = start + "";
            // If all rows fit in one page, top shrinks to the row count and no further page is
            // recorded.
            if (count > 0 && count <= pageSize) {
                top = count;
                fullLoad = false;
            }
            // With token paging, the first call only sets skip and top and reports no fetch.
            fetchMore = !tokenPaging;
        } else if (count > 0) {
            // The number of rows already read is counted from the requested offset, whether it
            // comes from the page token or from the numeric skip.
            int doneCount = (tokenPaging ? CountUtils.parseCount(nextPage, new int[1]) : StringUtils.toInt(nextPage, StringUtils.toInt(skip, 0))) - start;
            if (count <= doneCount) {
                fetchMore = false;
            } else if (count <= doneCount + top) {
                top = count - doneCount;
                fullLoad = false;
            }
        }
        // Runs on every path except a zero count, after skip and top are final.
        super.applyPaging();
        return fetchMore;
    }

    @Override
    public void prepareRequest() throws StackException {
        String sFlowId;
        this.sysReport = StringUtils.toBoolean(this.settings.get("other:sysreport"), false);
        synchronized (LOCK) {
            SessionMap sessMap = TaskFilter.getSessionMap(this.connection);
            // Reads the query ID that resolveQueryId stores under the same key, and uses it as the
            // flow ID.
            sFlowId = (String) TaskFilter.get(sessMap, getQueryKey(this.query.getSource()));
            if (this.sysReport) {
                ArrayList flowList = (ArrayList) TaskFilter.get(sessMap, sFlowId + "_flows");
                // Flows are cached per session under the ID plus "_flows". The more-than-one-flow
                // check runs only on that first load.
                if (flowList == null) {
                    flowList = getQueryFlows(sFlowId);
                    if (flowList.size() > 1) {
                        throw ErrorFactory.create("500", "The executed query creates more than one query flow. You can use the CreateSchema Stored Procedure which will create a separate schema for each query flow. Please refer to SAP BusinessObjects documentation on how to provide not ambiguous queries or contact our support team.", new Object[0]);
                    }
                    TaskFilter.put(sessMap, sFlowId + "_flows", flowList);
                }
                this.columnMap = ((QueryFlow) flowList.get(0)).getColumnsById();
                this.valueMap = ((QueryFlow) flowList.get(0)).getColumnsByName();
            }
        }
        // skip and top are the values shouldFetchMore left in place.
        this.url = StringUtils.format("{0}/sl/v1/queries/{1}/data.svc/Flows0?$skip={2}&$top={3}", new String[]{this.baseUrl, sFlowId, this.skip, this.top + ""});
        this.xpath = "/feed/entry/content/properties";
        this.httpMethod = "get";
    }

    private String runQuery() throws StackException {
        this.input.set("tablename", this.tableName);
        XmlElement[] result = this.connection.execute(new QueryRequest((BiQueryFilterBuilder) this.filter), this.input);
        // An empty result, or a first element without an id, counts as a failed execution.
        if (result.length == 0 || result[0].get("id") == null) {
            throw ErrorFactory.create("500", "The query execution failed.", new Object[0]);
        }
        return result[0].get("id");
    }

    @Override
    public void processRow(XmlElement row) throws StackException {
        if (this.sysReport) {
            for (ColumnInfo column : ((BiQueryFilterBuilder) this.filter).getColumns()) {
                String sItemId = column.getProperty("other:itemid");
                String sUnqualifiedName = column.getName();
                // In hierarchical mode the hierarchy prefix and one separator character are
                // stripped. For example, hierarchy "Time" and name "Time.Year" give "Year".
                String sResolvedName = this.hierarchical ? sUnqualifiedName.substring(column.getProperty("hierarchy").length() + 1) : sUnqualifiedName;
                // Only columns with an empty value are filled: first by item ID through columnMap,
                // then by resolved name through valueMap.
                boolean guidColumn = StringUtils.isNullOrEmpty(row.get(column.getName()));
                if (guidColumn && this.columnMap.containsKey(sItemId)) {
                    row.set(sUnqualifiedName, row.get((String) this.columnMap.get(sItemId)));
                } else if (guidColumn && this.valueMap.containsKey(sResolvedName)) {
                    row.set(sUnqualifiedName, row.get((String) this.valueMap.get(sResolvedName)));
                }
            }
        }
    }

    @Override
    public void afterRequest(XmlElement last) throws StackException {
        if (this.pagingMode == 1 && this.fullLoad) {
            // For example, skip "200" and top 100 store "300" as the next page state.
            this.pageState.set(StringUtils.toInt(this.skip, 0) + this.top + "");
        }
    }

    @Override
    public String getName() {
        return "";
    }

    private void resolveQueryId() throws StackException {
        String sQueryIdKey = getQueryKey(this.query.getSource());
        SessionMap sessMap = TaskFilter.getSessionMap(this.connection);
        // The query runs only when no ID is cached. Its filter is built first if it has no query
        // yet.
        if (StringUtils.isNullOrEmpty((String) TaskFilter.get(sessMap, sQueryIdKey))) {
            if (this.filter != null && this.filter.getQuery() == null) {
                this.filter.build();
            }
            TaskFilter.put(sessMap, sQueryIdKey, runQuery());
        }
    }

    private int fetchRowCount() throws StackException {
        String sQueryIdKey = getQueryKey(this.query.getSource());
        SessionMap sessMap = TaskFilter.getSessionMap(this.connection);
        // Counts are cached per session under the query key plus "_count".
        if (TaskFilter.get(sessMap, sQueryIdKey + "_count") != null) {
            return ((Integer) TaskFilter.get(sessMap, sQueryIdKey + "_count")).intValue();
        }
        int count = this.query.getPaging().getRowCount();
        // When paging gives no positive row count, it is fetched from the flow's $count endpoint.
        // An unparsable response becomes 0.
        if (count <= 0) {
            XmlElement options = this.connection.createInput();
            StringUtils.copyInputs(this.input, options, false);
            HttpOperation opSettings = new HttpOperation();
            opSettings.init(options, TaskFilter.getConnectionSettings(this.connection));
            opSettings.setUrl(StringUtils.format("{0}/sl/v1/queries/{1}/data.svc/Flows0/$count", new String[]{this.baseUrl, (String) TaskFilter.get(sessMap, sQueryIdKey)}));
            opSettings.setContentType("application/text");
            opSettings.setMethod("get");
            opSettings.setResponseType(ResponseType.RAW);
            // The operation is handed to the connection as the OpSettings option before the
            // execute call below.
            this.connection.setOption("OpSettings", opSettings);
            options.set("__httpTestFileIsByteData", "true");
            count = StringUtils.toInt(this.connection.execute(new RawResponseHandler(true), options)[0].get("response"), 0);
        }
        // A zero count is cached too, so later calls in the session stop at once in
        // shouldFetchMore.
        TaskFilter.put(sessMap, sQueryIdKey + "_count", Integer.valueOf(count));
        return count;
    }
}
