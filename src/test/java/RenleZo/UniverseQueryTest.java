package RenleZo;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Queries views of the stand-in BI server, and the statement, filter and retry parts they rest on.
class UniverseQueryTest {
    @BeforeAll
    static void start() throws Exception {
        // This reuses the server of UniverseMetadataTest, so both classes query the same data
        // file.
        UniverseMetadataTest.start();
    }

    @AfterAll
    static void stop() {
        UniverseMetadataTest.stop();
    }

    private static List<Map<String, String>> query(Session session, String view, BiQueryFilterBuilder filter) throws Exception {
        TaskContext context = new TaskContext(session, view);
        QueryFlowSource source = new QueryFlowSource();
        source.filter = filter;
        source.run(context);
        return context.records;
    }

    private static BiQueryFilterBuilder select(String... columns) {
        BiQueryFilterBuilder filter = new BiQueryFilterBuilder();
        for (String column : columns)
            filter.select.add(column.equals("*") ? new AllColumnsExpression() : new ColumnExpression(column));
        return filter;
    }

    @Test
    void queryFlowSourceReadsPagesOfAView() throws Exception {
        Session session = UniverseMetadataTest.session("secret");
        // With a page size of 2, the three Store_Sales rows take two pages.
        session.setValue("PageSize", "2");
        UniverseMetadataTest.views(session);
        List<Map<String, String>> rows = query(session, "Store_Sales", select("City", "Revenue"));
        assertEquals("[{City=Paris, Revenue=220}, {City=London, Revenue=170}, {City=Berlin, Revenue=60}]", rows.toString());
        assertEquals(1, ((SessionMap) session.getCache().get("sessionmap")).values().stream().filter(v -> v instanceof String).count());

        // Gross Margin comes back as the data column Gross_Margin and is mapped by its item id
        rows = query(session, "Store_Sales_1", select("Year", "Gross Margin"));
        assertEquals(List.of("22", "33"), rows.stream().map(r -> r.get("Gross Margin")).collect(Collectors.toList()));

        BiQueryFilterBuilder none = select("City");
        none.where = new ComparisonExpression(new ColumnExpression("City"), "=", "Rome");
        // For a filter that no row passes, the server answers with a "no data" error (WSR 05001).
        // The source returns an empty list instead.
        assertTrue(query(session, "Store_Sales", none).isEmpty());

        // Big Cities is a filter item. Selecting it as a result object is rejected by the server,
        // and the connector appends its generic error text.
        StackException e = assertThrows(StackException.class, () -> query(session, "eFashion", select("Big Cities")));
        assertTrue(e.getMessage().startsWith("The object F1 is not in the universe. (WIS 30270)\n\rGeneric SAP BO BI Error."), e.getMessage());
    }

    @Test
    void filterBuilderWritesFilterAndSortParts() throws Exception {
        Session session = UniverseMetadataTest.session("secret");
        UniverseMetadataTest.views(session);
        BiQueryFilterBuilder filter = select("City", "Manager", "Revenue");
        // IN becomes InList. The NOT over Revenue <= 50 is folded into the operator Greater, with
        // Revenue sent as a Numeric caption.
        filter.where = new LogicalExpression(
                new ComparisonExpression(new ColumnExpression("City"), "IN", List.of("Paris", "London")),
                LogicalOperator.Or, new NotExpression(new ComparisonExpression(new ColumnExpression("Revenue"), "<=", "50")));
        filter.orderBy.add(new SortColumn("Revenue", SortDirection.Asc));
        // Berlin passes through its Revenue of 60 and comes first under the ascending sort.
        assertEquals("[{City=Berlin, Manager=Bea, Revenue=60}, {City=London, Manager=Liam, Revenue=170}, {City=Paris, Manager=Anne, Revenue=220}]",
                query(session, "Store_Sales", filter).toString());
        assertEquals("<filterPart><or><comparisonFilter path=\"Store|folder\\City|dimension\" id=\"D2\" operator=\"InList\"><constantOperand>"
                + "<value><caption type=\"String\">Paris</caption></value><value><caption type=\"String\">London</caption></value>"
                + "</constantOperand></comparisonFilter><comparisonFilter path=\"Store|folder\\Sales|folder\\Revenue|measure\" id=\"M1\" "
                + "operator=\"Greater\"><constantOperand><value><caption type=\"Numeric\">50</caption></value></constantOperand>"
                + "</comparisonFilter></or></filterPart>", filter.getFilterPart().toString());
        assertEquals("<sortObjects><sortObject sortType=\"Ascending\" path=\"Store|folder\\Sales|folder\\Revenue|measure\" id=\"M1\">"
                + "</sortObject></sortObjects>", filter.getSortPart().toString());

        BiQueryFilterBuilder objects = select("City", "Revenue");
        // A filter item compared with true becomes a predefinedFilter. A column compared with
        // another column is sent as an objectOperand taken from the same row.
        objects.where = new LogicalExpression(new ComparisonExpression(new ColumnExpression("Big Cities"), "=", "true"),
                LogicalOperator.And, new ComparisonExpression(new ColumnExpression("City"), "<>", new ColumnExpression("Manager")));
        assertEquals("[{City=Paris, Revenue=220}, {City=London, Revenue=170}]", query(session, "eFashion", objects).toString());

        // NOT (City = Berlin AND NOT Revenue > 100) is City <> Berlin OR Revenue > 100
        BiQueryFilterBuilder negated = select("City", "Revenue");
        negated.where = new NotExpression(new LogicalExpression(new ComparisonExpression(new ColumnExpression("City"), "=", "Berlin"),
                LogicalOperator.And, new NotExpression(new ComparisonExpression(new ColumnExpression("Revenue"), ">", "100"))));
        assertEquals("[{City=Paris, Revenue=220}, {City=London, Revenue=170}]", query(session, "Store_Sales", negated).toString());

        BiQueryFilterBuilder tooMany = select("City");
        // Universe 5001 allows three values in a list, so four values in IN cannot be sent.
        tooMany.where = new ComparisonExpression(new ColumnExpression("City"), "IN", List.of("a", "b", "c", "d"));
        StackException e = assertThrows(StackException.class, () -> query(session, "Store_Sales", tooMany));
        assertTrue(e.getMessage().startsWith("The SAP BusinessObjects BI API cannot handle the specified criteria."));

        BiQueryFilterBuilder all = select("*");
        // The star expands to City and Revenue only; the attribute Manager of the view is not
        // selected.
        assertEquals("[{City=Paris, Revenue=220}, {City=London, Revenue=170}, {City=Berlin, Revenue=60}]", query(session, "Store_Sales", all).toString());
        assertEquals(List.of("City", "Revenue"), List.of(all.getSelectedObjects()).stream().map(ColumnInfo::getName).collect(Collectors.toList()));
    }

    @Test
    void havingBecomesTheWhereOfAWrapper() throws Exception {
        SelectStatement select = new SelectStatement();
        select.getSelectList().add(new SelectColumn("City", null));
        select.getSelectList().add(new SelectColumn("SUM(Revenue)", "total"));
        select.setSource(new TableSource(null, "Sales", "s"));
        ItemList groupBy = new ItemList();
        groupBy.add(new SelectColumn("City", null));
        select.setGroupBy(groupBy, 0);
        select.setHaving(new Condition(new Condition(new SelectColumn("SUM(Revenue)", null), ">", new Expression("100", null)),
                "AND", new Condition(new SelectColumn("MAX(Revenue)", null), ">", new Expression("50", null))));
        // Each aggregate in HAVING is either matched to an existing alias or added to the inner
        // select as having_N, where N is its position in the select list. Here MAX(Revenue) lands
        // at index 2.
        QueryExpression rewritten = new HavingQueryRewriter(null).rewriteQuery(new RewriteContext(select), new RewriterChain());
        assertEquals("SELECT City, total FROM (SELECT City, SUM(Revenue) AS total, MAX(Revenue) AS having_2 FROM Sales AS s GROUP BY City) AS s"
                + " WHERE (s.total > 100 AND s.having_2 > 50)", rewritten.toString());

        select.getSources().add(new TableSource(null, "Stores", "t"));
        // With a second source the rewriter gives up and returns null.
        assertNull(new HavingQueryRewriter(null).rewriteQuery(new RewriteContext(select), new RewriterChain()));
    }

    // Listens to the cursor of the query it is the context of.
    private static class ListeningContext extends QueryContext implements CursorListener {
        final List<String> cities = new ArrayList<>();

        ListeningContext(Session session) {
            super(session);
        }

        /**
         * Records arrive here in the same order as fetchAll returns them.
         */
        public void onRecord(XmlElement record) {
            cities.add(record.get("City"));
        }
    }

    @Test
    void queryExecutionTaskRunsWithoutListingTheViews() throws Exception {
        // right after logon, and again once the token is renewed
        Session session = UniverseMetadataTest.session("secret");
        for (int run = 0; run < 2; run++) {
            ListeningContext context = new ListeningContext(session);
            QueryExecutionTask task = new QueryExecutionTask(new UniverseQueryExecutor(), new QueryRequest(select("City", "Revenue")),
                    "CData/SAPBusinessObjectsBI/Store_Sales", null, context);
            task.openCursor();
            assertEquals(List.of("Paris", "London", "Berlin"), task.fetchAll().stream().map(r -> r.get("City")).collect(Collectors.toList()));
            assertEquals(List.of("Paris", "London", "Berlin"), context.cities);
            session.state.put("tokenexpired", "true");
        }
        // A path without a view segment yields null.
        assertNull(new UniverseQueryExecutor().parsePath("CData/SAPBusinessObjectsBI"));

        // An unknown column fails in the connector with its own message, not the server's.
        StackException e = assertThrows(StackException.class, () -> query(session, "Store_Sales", select("City", "Nowhere")));
        assertEquals("The universe has no item Nowhere.", e.getMessage());
    }

    @Test
    void queryBuilderRebuildsEachFilterKind() {
        Condition condition = new Condition(new ColumnReference("a", null), "=", new Expression("1", null));
        QuerySource source = new QuerySource("Sales"), other = new QuerySource("Stores");
        // Giving a name also sets the flag to true.
        ScopedFilter scoped = (ScopedFilter) new QueryBuilder().withName("base").withFilter(new ScopedFilter(condition, "item", null)).build();
        assertEquals("base", scoped.name);
        assertTrue(scoped.flag);
        // Rebuilding without a name clears the existing name.
        ScopedFilter unnamed = (ScopedFilter) new QueryBuilder().withFilter(scoped).build();
        assertNull(unnamed.name);
        ScopedFilter plain = new ScopedFilter(condition, "item", null);
        // A builder with nothing set returns the same filter instance.
        assertSame(plain, new QueryBuilder().withFilter(plain).build());
        // withSource replaces the source of a SourceFilter.
        assertSame(other, ((SourceFilter) new QueryBuilder().withSource(other).withFilter(new SourceFilter(source)).build()).getSource());
        SourceScopedFilter sourceScoped = (SourceScopedFilter) new QueryBuilder().withNameAndFlag("n", false)
                .withFilter(new SourceScopedFilter(source, condition)).build();
        assertEquals("n", sourceScoped.name);
        assertSame(source, sourceScoped.getSource());
        assertSame(condition, sourceScoped.getCondition());
        NamedFilter named = (NamedFilter) new QueryBuilder().withName("renamed").withFilter(new NamedFilter("old", new FilterTarget("t"))).build();
        assertEquals("renamed", named.name);
    }

    @Test
    void retryingDataSourceReconnectsOnRetryableErrors() throws Exception {
        List<Exception> failures = new ArrayList<>();
        DataProvider delegate = (DataProvider) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DataProvider.class},
                (p, m, a) -> {
                    if (!failures.isEmpty())
                        throw failures.remove(0);
                    return m.getName().equals("open") ? true : new CatalogInfo[] {new CatalogInfo("CData")};
                });
        ServiceException expired = new ServiceException("401", "Session expired.");
        // Only the RetryableException cause makes this failure retryable.
        expired.initCause(new RetryableException("token expired"));
        Session config = new Session();
        config.setValue("Retries", "1");
        RetryingDataSource source = new RetryingDataSource(config, delegate);
        failures.add(expired);
        // With Retries at 1, one reconnect followed by a retry succeeds.
        assertEquals("CData", source.getCatalogs()[0].name);
        assertEquals(1, source.reconnects);

        failures.add(expired);
        // The retry budget is already spent in this call, so the same exception is rethrown
        // without a reconnect.
        assertSame(expired, assertThrows(ServiceException.class, source::open));
        // beginCall starts a new call and a fresh retry budget.
        source.beginCall();
        failures.add(new ServiceException("500", "Broken."));
        // A failure without a retryable cause is thrown at once, so the reconnect count stays at
        // 1.
        assertThrows(ServiceException.class, source::open);
        assertEquals(1, source.reconnects);
    }
}
