package RenleZo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.BiServer;

class SessionAndScriptTest {
    @Test
    void sessionAppliesItsConfigAndRunsCreateSchema(@TempDir Path dir) throws Exception {
        BiServer server = new BiServer("stubs/bi-data.xml");
        String url = "http://localhost:" + server.start(0) + "/biprws";
        try {
            // The connection string writes static fields on BusinessObjectsSession and
            // SecurityProperties, so they outlive this session; the finally block restores the
            // defaults for other tests.
            BusinessObjectsSession session = new BusinessObjectsSession("platform=google_app_engine;use_managed_security_api=false;"
                    + "parse_querystring_for_post_request=false;proxy_server=proxy.example;proxy_port=3128;ssl_enabled_protocols=TLSv1.2, TLSv1.3;"
                    + "Url=" + url + ";User=admin;Password=secret;Location=" + dir, "http://localhost/api");
            assertTrue(BusinessObjectsSession.useNativeJavaCaller);
            assertEquals("google_app_engine", BusinessObjectsSession.platform);
            assertEquals(1, SecurityProperties.mode);
            assertFalse(BusinessObjectsSession.parseQuerystringForPost);

            ByteArrayOutputStream out = new ByteArrayOutputStream(), stream = new ByteArrayOutputStream();
            // The request context must be set before createCall, because the bound item later
            // reports these headers in lower case.
            ContextHolder.set(new HttpRequestInfo("POST", Map.of("X-HTTP-Method", "MERGE", "User-Agent", "Agent/1")));
            ProcedureExecutor call = (ProcedureExecutor) session.createCall(new CallScript("CreateSchema"), out, null, new RequestOptions(), 0);
            RequestOptions options = call.context.options;
            assertEquals("http://localhost/api", options.endpoint);
            assertEquals("proxy.example", options.proxyServer);
            assertEquals("3128", options.proxyPort);
            // The protocol list is split on commas, and the space after each comma is dropped.
            assertArrayEquals(new String[] {"TLSv1.2", "TLSv1.3"}, options.sslProtocols);

            // Copied into a HashMap because Map.of is immutable and the failing case below
            // replaces FileStream.
            Map<String, Object> form = new HashMap<>(Map.of("TableName", "Sales", "Universe", "eFashion", "Dimensions", "Year",
                    "Measures", "Revenue", "tag", List.of("a", "b"), "data", new ByteArrayInputStream(new byte[0]), "FileStream", stream));
            BusinessObjectsSession.bindParameters(call.context, form);
            // Each element of a list value is bound to "tag". Index 2 returns "b", the second
            // element, so this read counts from 1.
            assertEquals("b", call.context.getSection("_input").getValue("tag", true, 2));
            assertEquals("merge", call.context.getCurrentItem().getValue("data:httpmethod", true));
            assertEquals("agent/1", call.context.getCurrentItem().getValue("data:useragent", true));
            // An output stream is kept as the same object under its name with a "stream:" prefix;
            // an input stream also gets a "stream:" entry.
            assertSame(stream, call.getObject("stream:FileStream"));
            assertNotNull(call.getObject("stream:data"));
            assertEquals("rss.rsb?@html", call.context.getSection("_meta").getValue("rss:link", true));

            // With WriteToFile false and index 0, the schema goes to the bound FileStream, which
            // the next assertion reads.
            call.context.getSection("_input").setValue("FileStreamIndex", "0");
            call.context.getSection("_input").setValue("WriteToFile", "false");
            new CreateSchemaProcedure().execute(call);
            assertTrue(stream.toString().contains("<api:info title=\"Sales\">"), stream.toString());
            assertEquals("Success=true\n", out.toString());

            // a stream that can't be written fails the procedure, with no success
            ByteArrayOutputStream failedOut = new ByteArrayOutputStream();
            ProcedureExecutor failing = (ProcedureExecutor) session.createCall(new CallScript("CreateSchema"), failedOut, null, new RequestOptions(), 0);
            form.put("FileStream", new OutputStream() {
                public void write(int b) throws IOException { throw new IOException("Disk full"); }
            });
            BusinessObjectsSession.bindParameters(failing.context, form);
            failing.context.getSection("_input").setValue("FileStreamIndex", "0");
            failing.context.getSection("_input").setValue("WriteToFile", "false");
            // The write failure surfaces as ServiceException. Out stays empty, so no Success line
            // is written.
            assertThrows(ServiceException.class, () -> new CreateSchemaProcedure().execute(failing));
            assertEquals("", failedOut.toString());

            // Taken before release, because the released flag is checked on this state object
            // afterwards.
            SessionState state = session.getSessionState();
            session.release();
            assertTrue(state.released);
        } finally {
            server.stop();
            ContextHolder.set(null);
            BusinessObjectsSession.useNativeJavaCaller = false;
            BusinessObjectsSession.parseQuerystringForPost = true;
            BusinessObjectsSession.platform = "Java";
            SecurityProperties.mode = 0;
        }
    }

    @Test
    void connectionSettingsReadTheirProperties() throws Exception {
        // Passthrough is read from whichever property QueryPassthroughAlternativeName names;
        // without that setting, Passthru=true alone leaves it off.
        ConnectionSettings settings = new ConnectionSettings("Verbosity=loud;QueryPassthroughAlternativeName=Passthru;Passthru=true;"
                + "DisableTelemetry=true;UpperCaseIdentifiers=true;culture=de-DE");
        // An unparseable Verbosity such as "loud" falls back to 1, while a number is used as
        // given.
        assertEquals(1, settings.getVerbosity());
        assertEquals(3, new ConnectionSettings("Verbosity=3").getVerbosity());
        assertTrue(settings.isQueryPassthrough());
        assertFalse(new ConnectionSettings("Passthru=true").isQueryPassthrough());
        assertTrue(settings.isDisableTelemetry());
        assertTrue(settings.isUpperCaseIdentifiers());
        // culture takes a hyphenated tag and CultureName an underscored one; both map to the
        // standard Locale constants.
        assertEquals(Locale.GERMANY, settings.getCulture());
        assertEquals(Locale.FRANCE, new ConnectionSettings("CultureName=fr_FR").getCulture());
        // Lookup ignores the case of the property name.
        assertEquals("true", settings.get("passthru"));
    }

    @Test
    void propertyBagAdapter() throws Exception {
        // A new adapter starts read-only, so writing before setWritable(true) throws.
        PropertyBagAdapter bag = new PropertyBagAdapter(new PropertyStore());
        assertThrows(ReadOnlyException.class, () -> bag.setValue("a", "1"));
        bag.setWritable(true);
        // With the alias set, an unprefixed name is stored as "rsb:name", while a name that has
        // its own prefix keeps it.
        bag.setAlias("rsb");
        bag.setValue("name", "x");
        bag.setValue("api:name", "y");
        // setIndexedValue and getValue count from 0, but toString labels entries from 1, as in
        // "rsb:tag#1".
        bag.setIndexedValue("tag", "t1", 0);
        bag.setIndexedValue("tag", "t2", 1);
        assertEquals("x", bag.getValue("rsb:name"));
        assertEquals("t2", bag.getValue("rsb:tag", 1));
        assertEquals(2, bag.getCount("rsb:tag"));
        // Entries appear in insertion order, one table row each.
        assertEquals("<table><tr><td>rsb:name</td><td>x</td></tr><tr><td>api:name</td><td>y</td></tr>"
                + "<tr><td>rsb:tag#1</td><td>t1</td></tr><tr><td>rsb:tag#2</td><td>t2</td></tr></table>", bag.toString());
        BusinessObjectsSession.setSlot(bag, 1);

        PropertyBagAdapter copy = new PropertyBagAdapter(new PropertyStore(), true);
        copy.copyFrom(bag);
        assertEquals("y", copy.getValue("api:name"));
        // copyFrom only accepts a source whose store was built the same way; a store made with
        // true is a different kind and gets this message.
        ServiceException e = assertThrows(ServiceException.class, () -> copy.copyFrom(new PropertyBagAdapter(new PropertyStore(true))));
        assertEquals("You can only copy from similar items.", e.getMessage());
        PropertyBagAdapter list = new PropertyBagAdapter(new PropertyStore(true), true);
        list.setValues(new Vector<>(List.of("v0", "v1")));
        PropertyBagAdapter listCopy = new PropertyBagAdapter(new PropertyStore(true), true);
        listCopy.copyFrom(list);
        assertEquals("v1", listCopy.getValue(1));
        // removeProperty takes the unprefixed name and drops the aliased "rsb:name".
        bag.removeProperty("name");
        assertNull(bag.getValue("rsb:name"));
    }

    // <select value|attr=...><case value="a">...</case><case value="b">...</case><default>...</default></select>
    private static List<String> select(String attribute, String expression, String scopeValue) throws Exception {
        List<String> ran = new ArrayList<>();
        RequestInfo root = new RequestInfo("script", null);
        RequestInfo select = new RequestInfo("rsb:select", root, attribute, expression);
        // "a" appears twice so the test shows that every matching case runs, not just the first.
        for (String value : new String[] {"a", "b", "a"}) {
            RequestInfo c = new RequestInfo("case", select, "value", value);
            new CaseAction(c);
            // Each case and the default hold a child whose action records which branch ran.
            new RequestInfo("run", c).action = context -> ran.add("case " + value);
        }
        RequestInfo fallback = new RequestInfo("default", select);
        new FallbackAction(fallback);
        new RequestInfo("run", fallback).action = context -> ran.add("default");
        SelectParameter action = new SelectParameter(select);
        action.addChild(fallback);
        assertEquals("rsb:select", action.getName());
        PropertyStore item = new PropertyStore();
        item.setValue("kind", scopeValue);
        ExecutionContext context = new ExecutionContext();
        context.addScope("item", new PropertyBagAdapter(item));
        action.execute(context);
        // Execution must leave nothing on the running stack, whichever branch ran.
        assertTrue(context.running.isEmpty());
        return ran;
    }

    @Test
    void selectParameterRunsMatchingCasesElseTheDefault() throws Exception {
        // "value" takes a bracketed expression, while "attr" takes a property name, either bare or
        // scoped as "item.kind". The duplicate case gives two runs for "a".
        assertEquals(List.of("case a", "case a"), select("value", "[item.kind]", "a"));
        assertEquals(List.of("case b"), select("attr", "kind", "b"));
        assertEquals(List.of("default"), select("attr", "item.kind", "z"));
        // Exactly one of value or attr is required: none, both, or an unknown attribute all throw.
        for (String[] attributes : new String[][] {{}, {"value", "a", "attr", "b"}, {"other", "x"}}) {
            RequestInfo select = new RequestInfo("select", null, attributes);
            assertThrows(TemplateException.class, () -> new SelectParameter(select));
        }
    }

    @Test
    void scopedElementStandsInCallOrEnum() throws Exception {
        RequestInfo call = new RequestInfo("api:call", null);
        // The parent counts as a call only through its handler.
        call.handler = new CallElement(call);
        RequestInfo last = new RequestInfo("api:last", call);
        ScopedElement scoped = new ScopedElement(last);
        assertEquals("api:last", scoped.getName());
        RequestInfo enumeration = new RequestInfo("enum", null);
        enumeration.handler = new EnumElement(enumeration);
        // An unprefixed name under an enum is accepted too.
        new ScopedElement(new RequestInfo("last", enumeration));

        ScopeException e = assertThrows(ScopeException.class, () -> new ScopedElement(new RequestInfo("rsb:last", new RequestInfo("rsb:set", null))));
        // The message names rsb: elements whatever prefix the node has.
        assertEquals("rsb:last can only be within rsb:call or rsb:enum.", e.getMessage());
        // Attributes on the element are rejected, and so is a missing parent.
        assertThrows(ScopeException.class, () -> new ScopedElement(new RequestInfo("last", call, "x", "1")));
        assertThrows(ScopeException.class, () -> new ScopedElement(new RequestInfo("last", null)));

        List<String> visits = new ArrayList<>();
        RequestInfo child = new RequestInfo("api:call", last);
        // The child throws so that the visitor's failure path runs.
        child.handler = visitor -> {
            throw new StackException("1", "child failed", (String) null);
        };
        ElementVisitor visitor = new ElementVisitor() {
            public void setPosition(int position) { visits.add("at " + position); }
            public void enter(ElementNode node) { visits.add("enter"); }
            public void exit(ElementNode node) { visits.add("exit"); }
            public void fail(ElementNode node, StackException error) { visits.add("fail " + error.getMessage()); }
        };
        assertThrows(StackException.class, () -> scoped.accept(visitor));
        // exit still runs after fail, and the error is rethrown to the caller.
        assertEquals(List.of("at 0", "enter", "fail child failed", "exit"), visits);
    }

    @Test
    void richTemplatesAreNotSupported() {
        ServiceException e = assertThrows(ServiceException.class, () -> new UnsupportedRichTemplate("t", "uri"));
        assertEquals("Not supported in this edition.", e.getMessage());
    }
}
