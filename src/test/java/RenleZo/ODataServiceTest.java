package RenleZo;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.ODataServer;

class ODataServiceTest {
    static ODataServer server;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        // Serves the metadata and data documents. start(0) takes any free port, and its result
        // forms base.
        server = new ODataServer("stubs/odata-metadata.xml", "stubs/odata-data.xml");
        base = "http://localhost:" + server.start(0);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static ServiceConfig config(String... settings) {
        ServiceConfig config = new ServiceConfig("odata" + System.nanoTime());
        // Settings come as name, value pairs, and an odd last name is ignored.
        for (int i = 0; i + 1 < settings.length; i += 2)
            config.set(settings[i], settings[i + 1]);
        // The session is stored under "connection", where errorsOfTheService later reads a
        // property the service set on it.
        config.setObject("connection", new Session());
        return config;
    }

    private static void assertPeople(MetadataResult result, String keyOfPeople) {
        // Passes when People maps to Person, maps to People, or is absent. The key and the Age
        // type are then looked up under whatever People maps to.
        assertEquals("Person", result.entitySets.getOrDefault("People", "People").replace("People", "Person"));
        assertEquals(List.of(keyOfPeople), result.keys.get(result.entitySets.get("People")));
        assertEquals("Edm.Int32", result.properties.get(result.entitySets.get("People")).get("Age"));
    }

    @Test
    void loadMetadataFromEachSource() throws Exception {
        // Each block loads from one source setting: a metadata file, the service url, a url with a
        // trailing slash, _odataserviceurl, and a feed URL.
        ODataService file = new ODataService(config("_metadatafile", "stubs/odata-metadata.xml"));
        file.loadMetadata(true, true);
        assertEquals(Map.of("People", "Person", "Airports", "Airport"), file.getResult().entitySets);
        assertPeople(file.getResult(), "UserName");

        ODataService url = new ODataService(config("url", base + "/odata"));
        url.setODataVersion("4.0");
        url.loadMetadata(false, true);
        assertEquals(List.of("IcaoCode"), url.getResult().keys.get("Airport"));

        ODataService moved = new ODataService(config("url", base + "/moved/"));
        moved.loadMetadata(false, false);
        assertPeople(moved.getResult(), "UserName");

        ODataService serviceUrl = new ODataService(config("_odataserviceurl", base + "/moved/"));
        serviceUrl.loadMetadata(false, false);
        assertPeople(serviceUrl.getResult(), "UserName");

        ODataService feed = new ODataService(config("FeedURL", base + "/odata/People"));
        feed.loadMetadata(false, false);
        assertPeople(feed.getResult(), "UserName");

        // The key names come from the entry id alone, Orders(OrderNo=100,Line=2), in the order
        // they appear.
        HttpServer orders = answer(200, "Content-Type", "application/atom+xml", "<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry>"
                + "<id>http://h/Orders(OrderNo=100,Line=2)</id></entry></feed>");
        ODataService composite = new ODataService(config("FeedURL", "http://localhost:" + orders.getAddress().getPort() + "/Orders"));
        composite.loadMetadata(false, false);
        assertEquals(List.of("OrderNo", "Line"), composite.getResult().keys.get("Orders"));
        orders.stop(0);

        // A missing service fails with a StackException whose message names the status.
        StackException e = assertThrows(StackException.class, () -> new ODataService(config("url", base + "/gone/")).loadMetadata(false, false));
        assertTrue(e.getMessage().contains("404"), e.getMessage());
    }

    @Test
    void loadServiceDocumentListsTheEntitySets() throws Exception {
        // Both versions must give the same list, with entity set URLs made absolute against the
        // service url.
        for (String version : new String[] {"4.0", "3.0"}) {
            ServiceConfig config = config("url", base + "/odata");
            ODataService service = new ODataService(config);
            service.setODataVersion(version);
            service.loadServiceDocument();
            assertEquals(List.of(Map.of("name", "People", "url", base + "/odata/People"), Map.of("name", "Airports", "url", base + "/odata/Airports")),
                    config.output, version);
        }

        // members in another order; a singleton is no entity set
        HttpServer other = answer(200, "Content-Type", "application/json", "{\"value\":[{\"url\":\"People\",\"name\":\"People\","
                + "\"kind\":\"EntitySet\"},{\"name\":\"Me\",\"kind\":\"Singleton\",\"url\":\"Me\"}]}");
        // The relative url "People" is resolved against a base ending in "/".
        ServiceConfig config = config("url", "http://localhost:" + other.getAddress().getPort() + "/");
        new ODataService(config).loadServiceDocument();
        assertEquals(List.of(Map.of("name", "People", "url", "http://localhost:" + other.getAddress().getPort() + "/People")), config.output);
        other.stop(0);
    }

    @Test
    void buildUrlForEachPurpose() throws Exception {
        // Worked example. "People Set" becomes People%20Set, and "A, B" loses its space while its
        // comma becomes %2C. "Inline" is dropped from each expand name. Options follow in the
        // order count, apply, select, filter, orderby, skip, top, expand, then the custom ones.
        ServiceConfig config = config("entityset", "People Set", "select", "A, B", "filter", "Age gt 30", "orderby", "Age desc", "skip", "10",
                "top", "5", "expand", "InlineTrips,InlineFriends", "apply", "groupby((Age))", "count", "inlinecount", "customqueryoptions", "&x=1&y=2");
        ODataService service = new ODataService(config);
        service.setODataVersion("4.0");
        assertEquals("http://h/s/People%20Set?$count=true&$apply=groupby%28%28Age%29%29&$select=A%2CB&$filter=Age%20gt%2030&$orderby=Age%20desc"
                + "&$skip=10&$top=5&$expand=Trips%2CFriends&x=1&y=2", service.buildUrl("http://h/s", "search"));
        // Version 3 spells the count as $inlinecount=allpages.
        service.setODataVersion("3.0;NetFx");
        assertTrue(service.buildUrl("http://h/s/", "search").startsWith("http://h/s/People%20Set?$inlinecount=allpages&"));
        // A limit of 3 is already low enough to drop the select of A and B.
        config.set("maxselectlength", "3");
        assertFalse(service.buildUrl("http://h/s/", "search").contains("$select"));
        // countonly adds /$count to the path and keeps only $apply, $filter and the custom
        // options.
        config.set("count", "countonly");
        assertEquals("http://h/s/People%20Set/$count?$apply=groupby%28%28Age%29%29&$filter=Age%20gt%2030&x=1&y=2", service.buildUrl("http://h/s/", "search"));
        // A base without a trailing slash joins the same way as one with it, with no doubled
        // slash.
        assertEquals("http://h/s/$metadata", service.buildUrl("https://h/s".replace("https", "http"), "metadata"));
        assertEquals("http://h/s/People%20Set", service.buildUrl("http://h/s", "insert"));
        // For id the given URL is used as it stands, with only the custom options appended.
        assertEquals("http://h/s/People('a')?x=1&y=2", service.buildUrl("http://h/s/People('a')", "id"));
        config.set("skiptoken", "$skiptoken=9");
        assertTrue(service.buildUrl("http://h/e", "entityhref").endsWith("x=1&y=2$skiptoken=9"));
        // An ftp URL raises ServiceError.
        assertThrows(ServiceError.class, () -> service.buildUrl("ftp://h/s", "metadata"));
    }

    @Test
    void versionsAndFormats() throws Exception {
        ODataService service = new ODataService(config());
        service.setODataVersion("auto");
        // "auto" is kept as a word, not turned into a number.
        assertEquals("auto", service.versionToString(service.odataVersion));
        service.setODataVersion("3.0;NetFx");
        // Text after ";" is dropped, and the version is stored as the number 3.0.
        assertEquals(3.0, service.odataVersion);
        assertEquals("3.0", service.versionToString(3.0));
        assertEquals("2.0", service.versionToString(2.0));
        assertEquals("4.0", service.versionToString(4.0));
        // ATOM is stored as XML, and the case of a format name is folded to upper.
        service.setFormat("ATOM");
        assertEquals("XML", service.format);
        service.setFormat("json");
        assertEquals("JSON", service.format);
    }

    // A server that answers every request with one status, header and body.
    private static HttpServer answer(int status, String header, String value, String body) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", exchange -> {
            if (header != null)
                exchange.getResponseHeaders().set(header, value);
            // Status 0 means answering 200 after 2.5 seconds, longer than the Timeout of 1 that
            // errorsOfTheService sets.
            if (status == 0) {
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException ignore) {
                }
            }
            // body.length() serves as the byte count only because every body here is ASCII.
            exchange.sendResponseHeaders(status == 0 ? 200 : status, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        http.start();
        return http;
    }

    /**
     * Calls the private sendRequest by reflection. Returns the StackException it throws, or null
     * when it returns normally. A cause of any other type makes the cast fail.
     */
    private static StackException send(ODataService service, String url, boolean readString, String urlFor) throws Exception {
        Method send = ODataService.class.getDeclaredMethod("sendRequest", String.class, String.class, HttpRequest.class,
                ResponseHandler.class, String.class, boolean.class, String.class);
        send.setAccessible(true);
        try {
            send.invoke(service, url, "", new HttpRequest("t", TaskFilter.createFilter(service.settings)), null, "GET", readString, urlFor);
        } catch (InvocationTargetException e) {
            return (StackException) e.getCause();
        }
        return null;
    }

    @Test
    void errorsOfTheService() throws Exception {
        HttpServer notFound = answer(404, null, null, "{\"error\":{\"message\":\"Gone\"}}");
        String url = "http://localhost:" + notFound.getAddress().getPort() + "/s/People('x')";
        assertInstanceOf(NotFoundException.class, send(new ODataService(config()), url, false, "id"));
        notFound.stop(0);

        HttpServer expired = answer(401, "X-Refresh", "token expired", "{\"error\":{\"message\":\"Unauthorized\"}}");
        // The configured value "expired" is only part of the header "token expired", and the 401
        // must still become an UnauthorizedException.
        ServiceConfig refresh = config("url", "http://localhost:" + expired.getAddress().getPort() + "/",
                "refreshTokenHeaderName", "X-Refresh", "refreshTokenHeaderValue", "expired");
        assertThrows(UnauthorizedException.class, () -> new ODataService(refresh).loadServiceDocument());
        expired.stop(0);

        // Each row holds a unit, a Retry-After value, and the expected wait in milliseconds. No
        // unit keeps 7, Second turns 7 into 7000, and a timestamp 60 seconds ahead gives about
        // 60000.
        for (String[] unit : new String[][] {{"", "7", "7"}, {"Second", "7", "7000"},
                {"UnixTimeStamp", String.valueOf(System.currentTimeMillis() / 1000 + 60), "60000"}}) {
            HttpServer busy = answer(429, "Retry-After", unit[1], "{\"error\":{\"message\":\"Slow down\"}}");
            ServiceConfig config = config("url", "http://localhost:" + busy.getAddress().getPort() + "/",
                    "retryHeaderTimeToWaitName", "Retry-After", "retryHeaderTimeUnit", unit[0]);
            RetryException e = assertThrows(RetryException.class, () -> new ODataService(config).loadServiceDocument());
            // The 1500 ms of slack covers the clock moving between making the timestamp and
            // reading the answer.
            assertEquals(Integer.parseInt(unit[2]), e.retryAfter, 1500.0, unit[0]);
            busy.stop(0);
        }

        // This 403 message becomes a retry, and _persist_digestheader_expires on the session is
        // set to "0".
        HttpServer invalid = answer(403, null, null, "{\"error\":{\"message\":\"The security validation for this page is invalid and might be corrupted.\"}}");
        ServiceConfig digest = config("url", "http://localhost:" + invalid.getAddress().getPort() + "/");
        assertThrows(RetryException.class, () -> new ODataService(digest).loadServiceDocument());
        assertEquals("0", ((Session) digest.getObject("connection")).getProperty("_persist_digestheader_expires"));
        invalid.stop(0);

        HttpServer slow = answer(0, null, null, "late");
        ServiceConfig timeout = config("Timeout", "1");
        // The server answers after the timeout has passed, so the read must fail.
        StackException e = send(new ODataService(timeout), "http://localhost:" + slow.getAddress().getPort() + "/", true, "");
        assertTrue(e.getMessage().startsWith("The operation has Timed Out"), e.getMessage());
        slow.stop(0);
    }
}
