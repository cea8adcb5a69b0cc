package RenleZo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// What a task or statement asks of a table: the table's options (other:universeid, other:columnkeys, ...,
// as the view listing wrote them) and the columns named; and the universe look-ups of CreateSchema.
public class TaskFilter {
    final Map<String, String> options;
    private final List<String> columns;

    private TaskFilter(Map<String, String> options, List<String> columns) {
        this.options = options;
        this.columns = columns;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> cachedOptions(Session session, String tableName) {
        // Table options cached per session under lower-cased table names.
        Map<String, Map<String, String>> tables = (Map<String, Map<String, String>>) session.getCache().get("tables");
        return tables == null || tableName == null ? null : tables.get(StringUtils.toKey(tableName));
    }

    // A table's options from the views listed; when they are not cached, the views are listed once more.
    private static Map<String, String> tableOptions(Session session, String tableName, boolean required) throws ServiceException {
        Map<String, String> options = cachedOptions(session, tableName);
        // Only a required table makes the views be listed again, and only once before failing.
        if (options == null && required) {
            new UniverseViewTask().init(new ServiceContext(session, null));
            options = cachedOptions(session, tableName);
        }
        if (options == null && required)
            throw new ServiceException("500", "The table " + tableName + " is not known.");
        // Never null: an unknown table that is not required gives an empty, immutable map.
        return options == null ? Map.of() : options;
    }

    static TaskFilter create(RestClient client, SqlStatement statement, boolean required) throws ServiceException {
        return new TaskFilter(tableOptions(client.session, statement.tableName, required), statement.columns);
    }

    static TaskFilter create(RowWriter writer, String tableName, boolean required) throws ServiceException {
        return new TaskFilter(tableOptions(writer.session, tableName, required), List.of());
    }

    String getOption(String name) {
        return options.get(name);
    }

    // The columns named, by item name; none or "*" for every item of the table.
    ColumnInfo[] columns(UniverseDefinition universe) throws ServiceException {
        List<ColumnInfo> result = new ArrayList<>();
        // A "*" anywhere in the list selects every item.
        boolean all = columns.isEmpty() || columns.contains("*");
        // Columns follow the order of other:columnkeys, not the order named; without that option
        // there are none, and the error below is thrown.
        for (String key : StringUtils.split(getOption("other:columnkeys"), ",")) {
            UniverseItem item = universe.getItem(key);
            // Names match item names without case; keys with no item in the universe are skipped.
            if (item != null && (all || columns.stream().anyMatch(c -> c.equalsIgnoreCase(item.name))))
                result.add(UniverseSchemaHelper.toColumn(null, item));
        }
        // Thrown even when every column was asked for, if the table lists none.
        if (result.isEmpty())
            throw new ServiceException("500", "None of the columns " + columns + " is in the table.");
        return result.toArray(new ColumnInfo[0]);
    }

    // A task lists views unless only tables are asked for.
    static boolean accepts(ServiceContext context) {
        // A null table type lists views too.
        return !"TABLE".equalsIgnoreCase(context.tableType);
    }

    // The universe of that name, as a request carrying its id, type and name.
    static UniverseRequest resolveUniverse(ProcedureCall call, String name, boolean required) throws ServiceException {
        UniverseQueryService service = BaseTask.connect(new ConnectionDefinition((Session) call.getObject("connection")));
        // Pages of 50: offsets 0, 50, 100, and so on.
        for (int offset = 0; ; offset += 50) {
            RestRequest page = new RestRequest(service.baseUrl + "/sl/v1/universes");
            page.addParameter("offset", String.valueOf(offset));
            page.addParameter("limit", "50");
            page.repeat = "/universes/universe";
            XmlElement[] universes;
            try {
                universes = service.client.fetch(page, service.requestParams);
            } catch (ServiceException e) {
                // Asking past the last universe may fail with this message; it counts as an empty
                // page and ends the search.
                if (!StringUtils.contains(e.getMessage(), "Out of bounds argument", true))
                    throw e;
                universes = new XmlElement[0];
            }
            // The first universe whose name matches without case wins.
            for (XmlElement u : universes)
                if (u.get("name").equalsIgnoreCase(name))
                    return new UniverseRequest(null, null, u.get("name"), "", "", "", false, List.of("other:universeid", u.get("id"),
                            "other:universetype", u.get("type"), "other:universename", u.get("name")));
            // A short page is the last: with 120 universes the page at offset 100 holds 20, so the
            // search stops there.
            if (universes.length < 50) {
                if (required)
                    throw new ServiceException("CreateSchema", "The universe " + name + " was not found.");
                return null;
            }
        }
    }

    // The items of the universe of that name, as columns by name.
    static ItemMap resolveItemsSource(ProcedureCall call, String universeName) throws ServiceException {
        // Required, so a missing universe throws here and never yields null.
        String id = resolveUniverse(call, universeName, true).getProperty("other:universeid");
        UniverseDefinition universe = new UniverseDefinition(id);
        UniverseQueryService service = BaseTask.connect(new ConnectionDefinition((Session) call.getObject("connection")));
        try {
            UniverseSchemaHelper.loadUniverseItems(universe, service.getUniverseDetails(id));
        } catch (StackException e) {
            throw BaseTask.wrap(e);
        }
        ItemMap items = new ItemMap();
        for (UniverseItem item : universe.items.values())
            items.put(item.name, UniverseSchemaHelper.toColumn(null, item));
        return items;
    }

    // The schema file (.rsd) of a table: its columns and properties, and the select operation that reads it.
    static String buildSelectQuery(UniverseRequest request, ColumnInfo[] columns, String operation, Object a, Object b, Object c, Object d) {
        StringBuilder rsd = new StringBuilder("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:other=\"http://apiscript.com/ns?v1\">\n  <api:info title=\"").append(StringUtils.encodeString(request.tableName)).append("\">\n");
        for (ColumnInfo column : columns) {
            rsd.append("    <attr name=\"").append(StringUtils.encodeString(column.getName())).append("\" xs:type=\"")
                    .append(ColumnWidthResolver.getTypeName(column.getDataType()).toLowerCase()).append('"');
            // Only the other: properties of a column become attributes.
            for (String name : column.getPropertyNames())
                if (name.startsWith("other:"))
                    rsd.append(' ').append(name).append("=\"").append(StringUtils.encodeString(column.getProperty(name))).append('"');
            rsd.append("/>\n");
        }
        // One api:set per request property.
        request.properties.forEach((name, value) ->
                rsd.append("    <api:set attr=\"").append(name).append("\" value=\"").append(StringUtils.encodeString(value)).append("\"/>\n"));
        return rsd.append("  </api:info>\n  <api:script method=\"GET\">\n    <api:call op=\"").append(operation)
                .append("\">\n      <api:push/>\n    </api:call>\n  </api:script>\n</api:script>\n").toString();
    }

    // Splits column-operator-value into its operands: the column (its name as value) and the value or values.
    static boolean splitComparison(ComparisonExpression comparison, FilterOperand left, FilterOperand right, ItemMap table, String operator, Object unused) {
        // Only column-operator-literal splits; a subquery on the right, or no column on the left,
        // answers false.
        if (!(comparison.getLeft() instanceof ColumnExpression) || comparison.getRight() instanceof QueryExpression)
            return false;
        resolveColumn((ColumnExpression) comparison.getLeft(), left, table, null);
        // A list on the right goes to values, as for IN; anything else to value as text.
        if (comparison.getRight() instanceof List)
            right.values = new ArrayList<>((List<String>) comparison.getRight());
        else
            right.value = comparison.getRight() == null ? null : String.valueOf(comparison.getRight());
        // False when the table has no such column, although both operands have already been
        // filled.
        return left.column != null;
    }

    static void resolveColumn(ColumnExpression column, FilterOperand operand, ItemMap table, Object unused) {
        operand.column = table.getColumn(column.getName());
        // value carries the column name even when the column is not found and column is null.
        operand.value = column.getName();
    }

    @SuppressWarnings("unchecked")
    static SessionMap getSessionMap(RestClient connection) {
        // Created once per session cache and shared by every later call.
        return (SessionMap) connection.session.getCache().computeIfAbsent("sessionmap", k -> new SessionMap());
    }

    static Object get(SessionMap map, String key) {
        return map.get(key);
    }

    static void put(SessionMap map, String key, Object value) {
        map.put(key, value);
    }

    static Map<String, String> getConnectionSettings(RestClient connection) {
        // The session's own map, not a copy: changes show in the session, and keys compare without
        // case.
        return connection.session.getProperties();
    }

    // The settings of a service request as a filter's options, looked up without regard to case.
    static TaskFilter createFilter(ServiceConfig config) {
        // A copy, so later changes to the config don't reach the filter; keys that differ only by
        // case collapse into one.
        Map<String, String> settings = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        settings.putAll(config.values());
        return new TaskFilter(settings, List.of());
    }

    // The context its providers give a service, if any: fields such as @odata.context.
    static Object getContext(ServiceConfig config) throws StackException {
        // Providers are asked in order; the first non-null context wins.
        for (ContextFallback provider : config.providers) {
            Map<String, Object> context = provider.context(config);
            if (context != null)
                return context;
        }
        return null;
    }

    static Object getField(Object context, String name) {
        // A context that is not a Map gives null for every name.
        return context instanceof Map ? ((Map<?, ?>) context).get(name) : null;
    }
}
