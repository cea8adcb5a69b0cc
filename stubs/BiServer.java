package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * STAND-IN for the SAP BusinessObjects BI REST server, answering only what the RenleZo connector asks:
 * logon, universes, their outlines, business views and operator properties, queries, their flows and rows.
 * Every answer is computed from the data file (bi-data.xml). Start: java stubs/BiServer.java PORT DATA
 * (the API is then at http://localhost:PORT/biprws).
 */
public class BiServer {
    private final Element data;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Query> queries = new ConcurrentHashMap<>();
    private HttpServer http;

    private static class Query {
        Element universe;
        List<Element> objects = new ArrayList<>();
        Element filter, sort;
    }

    public BiServer(String dataFile) throws Exception {
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataFile)).getDocumentElement();
    }

    public static void main(String[] args) throws Exception {
        BiServer server = new BiServer(args[1]);
        System.out.println("BI server on port " + server.start(Integer.parseInt(args[0])));
    }

    // Listens on this machine; port 0 takes a free one. Answers the port.
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/biprws/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            String path = exchange.getRequestURI().getPath().substring("/biprws".length());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals("/logon/long")) {
                reply = logon(body);
            } else if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("X-SAP-LogonToken")))) {
                throw new BiError(401, "FWB 00003", "Invalid session token.");
            } else {
                reply = route(exchange.getRequestMethod(), path, query(exchange.getRequestURI().getRawQuery()), body);
            }
        } catch (BiError e) {
            status = e.status;
            reply = "<error><code>" + e.code + "</code><message>" + esc(e.getMessage()) + " (" + e.code + ")</message></error>";
        } catch (Exception e) {
            status = 500;
            reply = "<error><code>500</code><message>" + esc(String.valueOf(e)) + "</message></error>";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.startsWith("<") ? "application/xml" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class BiError extends RuntimeException {
        final int status;
        final String code;

        BiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private String logon(String body) throws Exception {
        Map<String, String> attrs = new HashMap<>();
        for (Element attr : children(parse(body), "attr"))
            attrs.put(attr.getAttribute("name"), attr.getTextContent());
        if (!data.getAttribute("user").equals(attrs.get("userName")) || !data.getAttribute("password").equals(attrs.get("password")))
            throw new BiError(401, "FWM 00006", "Invalid user name or password.");
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return "<attrs><attr name=\"logonToken\" type=\"string\">" + token + "</attr></attrs>";
    }

    private String route(String method, String path, Map<String, String> query, String body) throws Exception {
        String[] p = path.substring(1).split("/");
        if (p.length == 3 && p[2].equals("universes"))
            return universes(query);
        if (p.length >= 4 && p[2].equals("universes")) {
            Element universe = universe(p[3]);
            if (p.length == 4)
                return "<universe><id>" + p[3] + "</id><name>" + esc(universe.getAttribute("name")) + "</name><type>"
                        + universe.getAttribute("type") + "</type><outline>" + outline(universe, "") + "</outline></universe>";
            if (p[4].equals("businessviews") && universe.getAttribute("type").equals("unv"))
                throw new BiError(400, "WSR 00500", "Business views are not available for .unv universes.");
            if (p[4].equals("businessviews"))
                return businessViews(universe);
            if (p[4].equals("dimensions"))
                return dimensions(universe);
        }
        if (p.length == 3 && p[2].equals("queries") && method.equals("POST"))
            return createQuery(body);
        if (p.length >= 4 && p[2].equals("queries")) {
            Query q = queries.get(p[3]);
            if (q == null)
                throw new BiError(404, "WSR 00404", "Query " + p[3] + " was not found.");
            List<List<Element>> flows = flows(q);
            if (p.length == 4) {
                StringBuilder sb = new StringBuilder("<query><id>" + p[3] + "</id><flows>");
                for (int i = 0; i < flows.size(); i++) {
                    sb.append("<flow><id>").append(i).append("</id>");
                    for (Element item : flows.get(i))
                        sb.append("<itemref id=\"").append(item.getAttribute("id")).append("\" name=\"").append(esc(item.getAttribute("name")))
                                .append("\" column=\"").append(column(item)).append("\"/>");
                    sb.append("</flow>");
                }
                return sb.append("</flows></query>").toString();
            }
            if (p.length == 5)
                return serviceDocument(flows.size());
            int flow = Integer.parseInt(p[5].substring("Flows".length()));
            List<Map<String, String>> rows = rows(q, flows.get(flow));
            if (rows.isEmpty())
                throw new BiError(400, "WSR 05001", "There is no data to retrieve.");
            if (p.length == 7 && p[6].equals("$count"))
                return String.valueOf(rows.size());
            return feed(rows, Integer.parseInt(query.getOrDefault("$skip", "0")), Integer.parseInt(query.getOrDefault("$top", "1000000")));
        }
        throw new BiError(404, "WSR 00404", "No resource at " + path + ".");
    }

    private String universes(Map<String, String> query) {
        List<Element> all = children(data, "universe");
        int offset = Integer.parseInt(query.getOrDefault("offset", "0")), limit = Integer.parseInt(query.getOrDefault("limit", "50"));
        if (offset > 0 && offset >= all.size())
            throw new BiError(400, "WSR 00400", "Out of bounds argument: offset " + offset + ".");
        StringBuilder sb = new StringBuilder("<universes>");
        for (Element u : all.subList(offset, Math.min(all.size(), offset + limit)))
            sb.append("<universe><id>").append(u.getAttribute("id")).append("</id><name>").append(esc(u.getAttribute("name")))
                    .append("</name><type>").append(u.getAttribute("type")).append("</type></universe>");
        return sb.append("</universes>").toString();
    }

    private Element universe(String id) {
        for (Element u : children(data, "universe"))
            if (u.getAttribute("id").equals(id))
                return u;
        throw new BiError(404, "WSR 00404", "Universe " + id + " was not found.");
    }

    // Folders and items as the outline shows them; an item's path is "name|kind" parts joined by backslashes.
    private String outline(Element parent, String path) {
        StringBuilder sb = new StringBuilder();
        for (Element e : children(parent, null)) {
            String kind = e.getTagName().equals("folder") ? "folder" : e.getAttribute("type").toLowerCase();
            String own = (path.isEmpty() ? "" : path + "\\") + e.getAttribute("name") + "|" + kind;
            if (e.getTagName().equals("folder"))
                sb.append("<folder><name>").append(esc(e.getAttribute("name"))).append("</name>").append(outline(e, own)).append("</folder>");
            else if (e.getTagName().equals("item"))
                sb.append("<item type=\"").append(e.getAttribute("type")).append("\"><id>").append(e.getAttribute("id")).append("</id><name>")
                        .append(esc(e.getAttribute("name"))).append("</name><datatype>").append(e.getAttribute("datatype"))
                        .append("</datatype><path>").append(esc(own)).append("</path><description>").append(esc(e.getAttribute("description")))
                        .append("</description>").append(outline(e, own)).append("</item>");
        }
        return sb.toString();
    }

    private String businessViews(Element universe) {
        StringBuilder master = new StringBuilder("<businessViews><businessView>");
        for (Element item : items(universe))
            master.append("<itemref id=\"").append(item.getAttribute("id")).append("\"/>");
        master.append("</businessView>");
        for (Element view : children(universe, "view")) {
            master.append("<businessView><name>").append(esc(view.getAttribute("name"))).append("</name>");
            for (String id : view.getAttribute("items").split(","))
                master.append("<itemref id=\"").append(id).append("\"/>");
            master.append("</businessView>");
        }
        return master.append("</businessViews>").toString();
    }

    private String dimensions(Element universe) {
        StringBuilder sb = new StringBuilder("<dimensions>");
        for (Element item : items(universe))
            if (item.getAttribute("type").equals("Dimension"))
                sb.append("<dimension><id>").append(item.getAttribute("id")).append("</id><name>").append(esc(item.getAttribute("name"))).append("</name></dimension>");
        for (Element property : children(universe, "property"))
            sb.append("<property><name>").append(esc(property.getAttribute("name"))).append("</name><value>")
                    .append(esc(property.getAttribute("value"))).append("</value></property>");
        return sb.append("</dimensions>").toString();
    }

    private String createQuery(String body) throws Exception {
        Element request = parse(body);
        Query q = new Query();
        q.universe = universe(request.getAttribute("dataSourceId"));
        Map<String, Element> byId = new HashMap<>();
        for (Element item : items(q.universe))
            byId.put(item.getAttribute("id"), item);
        for (Element object : descendants(request, "resultObject")) {
            Element item = byId.get(object.getAttribute("id"));
            if (item == null || item.getAttribute("type").equals("Filter"))
                throw new BiError(400, "WIS 30270", "The object " + object.getAttribute("id") + " is not in the universe.");
            q.objects.add(item);
        }
        if (q.objects.isEmpty())
            throw new BiError(400, "WIS 30271", "The query has no result objects.");
        q.filter = descendants(request, "filterPart").stream().findFirst().orElse(null);
        q.sort = descendants(request, "sortObjects").stream().findFirst().orElse(null);
        String id = String.valueOf(queries.size() + 1);
        queries.put(id, q);
        return "<success><id>" + id + "</id></success>";
    }

    // One flow per flow attribute of the chosen measures (0 when none), each with every dimension and attribute.
    private static List<List<Element>> flows(Query q) {
        Map<String, List<Element>> flows = new LinkedHashMap<>();
        for (Element o : q.objects)
            if (o.getAttribute("type").equals("Measure"))
                flows.computeIfAbsent(o.getAttribute("flow").isEmpty() ? "0" : o.getAttribute("flow"), k -> new ArrayList<>());
        if (flows.isEmpty())
            flows.put("0", new ArrayList<>());
        for (Map.Entry<String, List<Element>> flow : flows.entrySet())
            for (Element o : q.objects)
                if (!o.getAttribute("type").equals("Measure") || flow.getKey().equals(o.getAttribute("flow").isEmpty() ? "0" : o.getAttribute("flow")))
                    flow.getValue().add(o);
        return new ArrayList<>(flows.values());
    }

    // The universe's rows, grouped by the flow's dimensions and attributes, measures summed.
    private List<Map<String, String>> rows(Query q, List<Element> flow) {
        Map<String, Map<String, String>> groups = new LinkedHashMap<>();
        for (Element row : children(q.universe, "row")) {
            if (q.filter != null && !passes(children(q.filter, null).get(0), row, q.universe))
                continue;
            StringBuilder key = new StringBuilder();
            for (Element o : flow)
                if (!o.getAttribute("type").equals("Measure"))
                    key.append(row.getAttribute(o.getAttribute("id"))).append('\u0001');
            Map<String, String> out = groups.computeIfAbsent(key.toString(), k -> new LinkedHashMap<>());
            for (Element o : flow) {
                String name = column(o), value = row.getAttribute(o.getAttribute("id"));
                if (o.getAttribute("type").equals("Measure") && out.containsKey(name)) {
                    value = String.valueOf(Double.parseDouble(out.get(name)) + Double.parseDouble(value));
                    value = value.endsWith(".0") ? value.substring(0, value.length() - 2) : value;
                }
                out.put(name, value);
            }
        }
        List<Map<String, String>> rows = new ArrayList<>(groups.values());
        if (q.sort != null) {
            List<Element> sorts = children(q.sort, "sortObject");
            java.util.Collections.reverse(sorts);
            for (Element s : sorts) {
                String name = column(find(q.universe, s.getAttribute("id")));
                java.util.Comparator<Map<String, String>> order = (a, b) -> compare(a.get(name), b.get(name));
                rows.sort(s.getAttribute("sortType").equals("Descending") ? order.reversed() : order);
            }
        }
        return rows;
    }

    // The data column of an item: its name with what is not a letter or digit as "_".
    private static String column(Element item) {
        return item.getAttribute("name").replaceAll("[^A-Za-z0-9]", "_");
    }

    private static Element find(Element universe, String id) {
        for (Element item : items(universe))
            if (item.getAttribute("id").equals(id))
                return item;
        throw new BiError(400, "WIS 30270", "The object " + id + " is not in the universe.");
    }

    private static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException | NullPointerException e) {
            return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }

    // Whether a row passes a node of a filterPart: and, or, comparisonFilter or predefinedFilter.
    private static boolean passes(Element node, Element row, Element universe) {
        List<Element> parts = children(node, null);
        switch (node.getTagName()) {
            case "and":
                return parts.stream().allMatch(p -> passes(p, row, universe));
            case "or":
                return parts.stream().anyMatch(p -> passes(p, row, universe));
            case "predefinedFilter": {
                String[] rule = find(universe, node.getAttribute("id")).getAttribute("filter").split(" in ");
                return List.of(rule[1].split(",")).contains(row.getAttribute(rule[0]));
            }
            default: {
                find(universe, node.getAttribute("id"));
                String value = row.getAttribute(node.getAttribute("id"));
                List<String> operands = new ArrayList<>();
                for (Element caption : descendants(node, "caption"))
                    operands.add(caption.getTextContent());
                for (Element object : descendants(node, "objectOperand"))
                    operands.add(row.getAttribute(object.getAttribute("id")));
                String first = operands.isEmpty() ? null : operands.get(0);
                switch (node.getAttribute("operator")) {
                    case "Equal": return compare(value, first) == 0;
                    case "NotEqual": return compare(value, first) != 0;
                    case "Greater": return compare(value, first) > 0;
                    case "GreaterOrEqual": return compare(value, first) >= 0;
                    case "Less": return compare(value, first) < 0;
                    case "LessOrEqual": return compare(value, first) <= 0;
                    case "InList": return operands.contains(value);
                    case "NotInList": return !operands.contains(value);
                    case "IsNull": return value.isEmpty();
                    case "IsNotNull": return !value.isEmpty();
                    default: throw new BiError(400, "WIS 30280", "The operator " + node.getAttribute("operator") + " is not supported.");
                }
            }
        }
    }

    private static String serviceDocument(int flows) {
        StringBuilder sb = new StringBuilder("<service><workspace>");
        for (int i = 0; i < flows; i++)
            sb.append("<collection href=\"Flows").append(i).append("\"><title>Flows").append(i).append("</title></collection>");
        return sb.append("</workspace></service>").toString();
    }

    private static String feed(List<Map<String, String>> rows, int skip, int top) {
        StringBuilder sb = new StringBuilder("<feed>");
        for (Map<String, String> row : rows.subList(Math.min(skip, rows.size()), Math.min(rows.size(), skip + top))) {
            sb.append("<entry><content><properties>");
            row.forEach((name, value) -> sb.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>'));
            sb.append("</properties></content></entry>");
        }
        return sb.append("</feed>").toString();
    }

    static List<Element> items(Element parent) {
        return descendants(parent, "item");
    }

    static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name)))
                list.add((Element) n);
        return list;
    }

    static List<Element> descendants(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Element child : children(parent, null)) {
            if (child.getTagName().equals(name))
                list.add(child);
            list.addAll(descendants(child, name));
        }
        return list;
    }

    private static Element parse(String xml) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
        return doc.getDocumentElement();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&"))
                q.put(URLDecoder.decode(pair.split("=", 2)[0], StandardCharsets.UTF_8), pair.contains("=") ? URLDecoder.decode(pair.split("=", 2)[1], StandardCharsets.UTF_8) : "");
        return q;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
