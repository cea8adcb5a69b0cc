package RenleZo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.BiServer;

// Runs the metadata side of the connector against the stand-in BI server and its bi-data.xml.
class UniverseMetadataTest {
    /**
     * Both test classes share this one server, started on a free port; UniverseQueryTest starts
     * and stops it through the methods below.
     */
    static BiServer server;
    static String url;

    @BeforeAll
    static void start() throws Exception {
        server = new BiServer("stubs/bi-data.xml");
        // Port 0 lets the system pick a free port; the connector is then pointed at the /biprws
        // path the server routes under.
        url = "http://localhost:" + server.start(0) + "/biprws";
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /**
     * The server accepts a logon only when user and password match the data file, so "secret" logs
     * on and any other password is rejected.
     */
    static Session session(String password) {
        Session session = new Session();
        session.setValue("Url", url);
        session.setValue("User", "admin");
        session.setValue("Password", password);
        return session;
    }

    // Lists the views of the session, as the driver does before it describes or queries one.
    static List<Map<String, String>> views(Session session) throws Exception {
        ServiceContext context = new ServiceContext(session, null);
        new UniverseViewTask().init(context);
        return context.writer.rows;
    }

    @Test
    void logonKeepsItsTokenUntilItExpires() throws Exception {
        Session session = session("secret");
        UniverseQueryService service = new UniverseQueryService();
        service.init(new ConnectionDefinition(session));
        // The logon token is kept in the session state, so later services on the same session can
        // reuse it.
        Object token = session.state.get("saplogontoken");
        assertNotNull(token);
        // A second service on the same session must not log on again; it keeps the very same token
        // object.
        new UniverseQueryService().init(new ConnectionDefinition(session));
        assertSame(token, session.state.get("saplogontoken"));
        // Six items in universe 5001 (D1, M1, M2, A1, D2, F1), so six minus three is three.
        assertEquals(3, service.buildTable("5001").items.size() - 3);
        // Each logon on the server returns a fresh random token, so once the expired flag is set
        // the token must change.
        session.state.put("tokenexpired", "true");
        new UniverseQueryService().init(new ConnectionDefinition(session));
        assertNotEquals(token, session.state.get("saplogontoken"));

        // The server's message already ends with its code in brackets, and the exception carries
        // that code separately.
        StackException e = assertThrows(StackException.class, () -> new UniverseQueryService().init(new ConnectionDefinition(session("wrong"))));
        assertEquals("Invalid user name or password. (FWM 00006)", e.getMessage());
        assertEquals("FWM 00006", e.getCode());
    }

    @Test
    void queryServiceBuildsCreatesAndFetches() throws Exception {
        Session session = session("secret");
        UniverseQueryService service = new UniverseQueryService();
        service.init(new ConnectionDefinition(session));
        assertTrue(service.supports(OperationType.SELECT));
        assertFalse(service.supports(OperationType.UPDATE));

        UniverseDefinition universe = service.buildTable("5001");
        assertEquals("City", universe.getItem("D2").name);
        // Universe properties come from the property elements returned with the dimensions.
        assertEquals("3", universe.properties.get("other:valuesinlist"));
        ColumnInfo[] columns = {UniverseSchemaHelper.toColumn(null, universe.getItem("D1")), UniverseSchemaHelper.toColumn(null, universe.getItem("M1"))};
        // An unknown universe id fails when the query is created, and the server's message is
        // passed through unchanged.
        StackException e = assertThrows(StackException.class, () -> service.createSchema(new SelectDefinition("9999"), columns));
        assertEquals("Universe 9999 was not found. (WSR 00404)", e.getMessage());
        String id = service.createSchema(new SelectDefinition("5001"), columns);
        // Rows are grouped by Year with Revenue summed. The three sales rows total 450, split as
        // 180 and 270.
        assertEquals("[{Year=2023, Revenue=180}, {Year=2024, Revenue=270}]", service.fetchRows(id).toString());

        // Views are listed first, as the driver does, so that Store_Sales can be resolved by
        // execute.
        views(session);
        service.statement = new SqlStatement("Store_Sales", "City", "Revenue");
        service.execute();
        assertEquals("[{City=Paris, Revenue=220}, {City=London, Revenue=170}, {City=Berlin, Revenue=60}]", service.queryHandler.rows.toString());
        service.statement = new SqlStatement("NoSuchView");
        assertThrows(StackException.class, service::execute);

        assertEquals("<select><table name=\"Store_Sales\"/><column name=\"City\"/></select>",
                UniverseQueryService.serialize(new SqlStatement("Store_Sales", "City")));
        ColumnDefinition definition = new ColumnDefinition();
        definition.attributes.put("other:itemid", "D1");
        TermAnnotation annotation = new TermAnnotation();
        annotation.properties.put("Term", "SAP.Label");
        annotation.properties.put("String", "Year of sale");
        definition.annotations.add(annotation);
        assertEquals("D1", UniverseQueryService.getAttributeValue(definition, "other:itemid"));
        // Annotation terms match regardless of case and yield the annotation's String value.
        assertEquals("Year of sale", UniverseQueryService.getAttributeValue(definition, "sap.label"));
        // A name that matches neither an attribute nor a term gives "NotFound", not null.
        assertEquals("NotFound", UniverseQueryService.getAttributeValue(definition, "Other"));
    }

    @Test
    void viewTaskListsUniqueViewsAndSkipsFailures() throws Exception {
        List<String> log = new ArrayList<>();
        Session session = session("secret");
        ServiceContext context = new ServiceContext(session, null);
        context.logger = (level, source, message) -> log.add(level + " " + message);
        new UniverseViewTask().init(context);
        // Two views named Store_Sales get a numeric suffix so that every table name is unique.
        assertEquals(List.of("eFashion", "Store_Sales", "Store_Sales_1", "Warehouse"),
                context.writer.rows.stream().map(r -> r.get("TableName")).collect(Collectors.toList()));
        // each view holds its own universe's properties only
        assertEquals("5", context.writer.rows.get(3).get("other:valuesinlist"));
        // Warehouse has no sortobjects property, so this checks that no property carries over from
        // an earlier universe.
        assertNull(context.writer.rows.get(3).get("other:sortobjects"));
        Map<String, String> storeSales = context.writer.rows.get(1);
        assertEquals("VIEW", storeSales.get("TableType"));
        // Column keys follow the item order of the business view: D2, A1, then M1.
        assertEquals("D2,A1,M1", storeSales.get("other:columnkeys"));
        assertEquals("5001", storeSales.get("other:universeid"));
        assertEquals("3", storeSales.get("other:valuesinlist"));
        // The .unv universe is logged at level 2 and skipped, and listing goes on with the other
        // universes.
        assertEquals(List.of("2 Skipped universe 'Island Resorts' with ID: 5002 because of the following error: "
                + "Business views are not available for .unv universes. (WSR 00500)"), log);

        // Asking for TABLE adds no rows, so the writer stays at the four rows of the first
        // listing.
        context.tableType = "TABLE";
        new UniverseViewTask().init(context);
        assertEquals(4, context.writer.rows.size());
    }

    @Test
    void columnBuilderDescribesTheItemsOfAView() throws Exception {
        Session session = session("secret");
        views(session);
        TaskContext context = new TaskContext(session, "Store_Sales");
        new UniverseColumnBuilder().run(context);
        List<Map<String, String>> rows = context.writer.rows;
        assertEquals(List.of("City", "Manager", "Revenue"), rows.stream().map(r -> r.get("ColumnName")).collect(Collectors.toList()));
        assertEquals(List.of("Dimension", "DimensionAttribute", "Measure"), rows.stream().map(r -> r.get("other:type")).collect(Collectors.toList()));
        // Only the dimension is marked as the default dimension. Hierarchy is the nearest
        // enclosing folder, so Manager gets Store and Revenue gets Sales.
        assertEquals("true", rows.get(0).get("other:defaultdimension"));
        assertNull(rows.get(1).get("other:defaultdimension"));
        assertEquals("VARCHAR", rows.get(1).get("DataTypeName"));
        assertEquals("Store", rows.get(1).get("Hierarchy"));
        assertEquals("City", rows.get(1).get("DimensionName"));
        assertEquals("DOUBLE", rows.get(2).get("DataTypeName"));
        assertEquals("Sales", rows.get(2).get("Hierarchy"));

        session.setValue("AddFolderPrefix", "true");
        // The view is looked up by name regardless of case. With AddFolderPrefix set, a column
        // takes the name of its folder as a prefix.
        TaskContext prefixed = new TaskContext(session, "store_sales");
        new UniverseColumnBuilder().run(prefixed);
        assertEquals("Store_City", prefixed.writer.rows.get(0).get("ColumnName"));
    }

    @Test
    void outlineSourceSendsChildrenFirst() throws Exception {
        TaskContext context = new TaskContext(session("secret"), null);
        context.getConfiguration().set("url", url);
        context.getConfiguration().set("universeid", "5001");
        new UniverseOutlineSource().run(context);
        // Items come in depth-first order, so A1, which sits under City, comes before D2 itself.
        assertEquals(List.of("D1", "M1", "M2", "A1", "D2", "F1"), context.records.stream().map(r -> r.get("itemid")).collect(Collectors.toList()));
        // The universe type appears only on the first record.
        assertEquals("unx", context.records.get(0).get("universetype"));
        assertNull(context.records.get(1).get("universetype"));
        assertEquals("Store|folder\\City|dimension\\Manager|attribute", context.records.get(3).get("itempath"));
        assertEquals("Calendar year", context.records.get(0).get("itemdescription"));
    }

    @Test
    void createSchemaWritesOneFilePerFlow(@TempDir Path dir) throws Exception {
        Session session = session("secret");
        session.setValue("Location", dir.toString());
        ProcedureCall call = new ProcedureCall(session);
        call.parameters.putAll(Map.of("TableName", "City Sales", "Universe", "efashion", "Dimensions", "City", "Measures", "Revenue,Gross Margin"));
        new CreateSchemaProcedure().execute(call);
        // Revenue and Gross Margin belong to different flows, so one schema file is written per
        // flow. The space in the table name becomes an underscore.
        assertEquals(2, call.results.size());
        assertEquals(dir.resolve("City_Sales_0.rsd").toString(), call.results.get(0).get("SchemaFile"));
        assertEquals("true", call.results.get(1).get("Success"));
        String rsd = Files.readString(dir.resolve("City_Sales_1.rsd"));
        assertTrue(rsd.contains("<api:info title=\"City_Sales_1\">"), rsd);
        assertTrue(rsd.contains("<attr name=\"Gross Margin\" xs:type=\"double\" other:itemid=\"M2\""), rsd);
        // Each file holds only the measures of its own flow.
        assertFalse(rsd.contains("Revenue"), rsd);
        // The exact line break and indent between these two set lines are part of the expected
        // output.
        assertTrue(rsd.contains("<api:set attr=\"other:universeid\" value=\"5001\"/>\n    <api:set attr=\"other:universetype\" value=\"unx\"/>"), rsd);
        assertTrue(rsd.contains("<api:call op=\"sapbusinessobjectsbiadoSelect\">"), rsd);
        DocumentBuilderFactory namespaces = DocumentBuilderFactory.newInstance();
        namespaces.setNamespaceAware(true);
        // Parsing with namespaces on shows that the api prefix is declared in the generated file.
        assertEquals("api:script", namespaces.newDocumentBuilder().parse(dir.resolve("City_Sales_1.rsd").toFile()).getDocumentElement().getTagName());

        ProcedureCall unknown = new ProcedureCall(session);
        unknown.parameters.putAll(Map.of("TableName", "T", "Universe", "eFashion", "Dimensions", "Nowhere", "Measures", "Revenue"));
        assertEquals("The universe has no item Nowhere.", assertThrows(ServiceException.class, () -> new CreateSchemaProcedure().execute(unknown)).getMessage());

        ProcedureCall inMemory = new ProcedureCall(session);
        inMemory.parameters.putAll(Map.of("TableName", "T", "Universe", "eFashion", "Dimensions", "Year", "Measures", "Revenue", "WriteToFile", "false"));
        new CreateSchemaProcedure().execute(inMemory);
        // When WriteToFile is false, the schema comes back XML-escaped in FileData, with quotes
        // written as &quot;.
        assertTrue(inMemory.results.get(0).get("FileData").contains("&lt;api:info title=\"T\"&gt;".replace("\"", "&quot;")));

        ProcedureCall streamed = new ProcedureCall(session);
        streamed.parameters.putAll(inMemory.parameters);
        streamed.objects.put("stream:FileStream", new ByteArrayOutputStream());
        // When a stream is supplied without FileStreamIndex, the call fails even for a single
        // flow. The message lists every flow with its columns.
        ServiceException e = assertThrows(ServiceException.class, () -> new CreateSchemaProcedure().execute(streamed));
        assertEquals("FileStreamIndex acceptable values:\nIndex=0 Columns=Year, Revenue, \n", e.getMessage());

        Session noLocation = session("secret");
        ProcedureCall toDisk = new ProcedureCall(noLocation);
        toDisk.parameters.putAll(call.parameters);
        // The same parameters as the first call need Location, because WriteToFile is not false.
        e = assertThrows(ServiceException.class, () -> new CreateSchemaProcedure().execute(toDisk));
        assertEquals("The connection property Location is required when using CreateSchema stored procedure!", e.getMessage());
    }
}
