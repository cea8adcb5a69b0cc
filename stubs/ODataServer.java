package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * STAND-IN for an OData service: serves the service document, $metadata and the entity sets of a CSDL file and a
 * data file, in OData 4 (JSON) when the request sends OData-MaxVersion: 4.0 and in OData 2/3 (Atom) otherwise.
 * /odata/ is the service; /moved/ is its root under another address, whose $metadata is gone (404) and whose
 * @odata.context names the service's. Start: java stubs/ODataServer.java PORT CSDL DATA
 */
public class ODataServer {
    private final String csdl;
    private final Map<String, List<Map<String, String>>> sets = new LinkedHashMap<>();
    private final Map<String, String> types = new LinkedHashMap<>();
    private final Map<String, List<String>> keys = new LinkedHashMap<>();
    private HttpServer http;

    public ODataServer(String csdlFile, String dataFile) throws Exception {
        csdl = Files.readString(new File(csdlFile).toPath());
        NodeList properties = parse(csdl).getElementsByTagNameNS("*", "Property");
        for (int i = 0; i < properties.getLength(); i++)
            types.put(((Element) properties.item(i)).getAttribute("Name"), ((Element) properties.item(i)).getAttribute("Type"));
        // each entity type's key, by the type's name without its namespace
        Map<String, List<String>> typeKeys = new LinkedHashMap<>();
        NodeList refs = parse(csdl).getElementsByTagNameNS("*", "PropertyRef");
        for (int i = 0; i < refs.getLength(); i++)
            typeKeys.computeIfAbsent(((Element) refs.item(i).getParentNode().getParentNode()).getAttribute("Name"), t -> new ArrayList<>())
                    .add(((Element) refs.item(i)).getAttribute("Name"));
        NodeList sets = parse(csdl).getElementsByTagNameNS("*", "EntitySet");
        for (int i = 0; i < sets.getLength(); i++) {
            Element set = (Element) sets.item(i);
            this.sets.put(set.getAttribute("Name"), new ArrayList<>());
            keys.put(set.getAttribute("Name"), typeKeys.get(set.getAttribute("EntityType").replaceAll(".*\\.", "")));
        }
        Element data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataFile)).getDocumentElement();
        for (Node n = data.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) {
                // in the order of the CSDL, the key first
                Map<String, String> entity = new LinkedHashMap<>();
                for (String property : types.keySet())
                    if (((Element) n).hasAttribute(property))
                        entity.put(property, ((Element) n).getAttribute(property));
                this.sets.get(n.getNodeName()).add(entity);
            }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("OData service on port " + new ODataServer(args[1], args[2]).start(Integer.parseInt(args[0])));
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        boolean v4 = "4.0".equals(exchange.getRequestHeaders().getFirst("OData-MaxVersion"));
        String path = exchange.getRequestURI().getPath(), root = "http://localhost:" + http.getAddress().getPort() + "/odata/";
        int status = 200;
        String type = v4 ? "application/json" : "application/xml", reply;
        // Any method but GET gets 405 here, while an OData service also takes POST, PATCH and
        // DELETE.
        if (!exchange.getRequestMethod().equals("GET")) {
            status = 405;
            reply = error("Only GET is served.", v4);
        } else if (path.equals("/odata/$metadata")) {
            type = "application/xml";
            reply = v4 ? csdl : csdl.replace("Version=\"4.0\"", "Version=\"1.0\"");
        } else if (path.matches("/(odata|moved)/?")) {
            reply = v4 || path.startsWith("/moved") ? serviceJson(root) : serviceAtom(root);
            type = v4 || path.startsWith("/moved") ? "application/json" : type;
        } else if (path.startsWith("/odata/") && sets.containsKey(path.substring(7))) {
            reply = feed(path.substring(7), v4);
        } else {
            status = 404;
            reply = error("No resource at " + path + ".", v4);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set(v4 ? "OData-Version" : "DataServiceVersion", v4 ? "4.0" : "3.0");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String serviceJson(String root) {
        StringBuilder sb = new StringBuilder("{\"@odata.context\":\"" + root + "$metadata\",\"value\":[");
        for (String set : sets.keySet())
            sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"name\":\"").append(set).append("\",\"kind\":\"EntitySet\",\"url\":\"").append(set).append("\"}");
        return sb.append("]}").toString();
    }

    private String serviceAtom(String root) {
        StringBuilder sb = new StringBuilder("<service xml:base=\"" + root + "\" xmlns=\"http://www.w3.org/2007/app\" xmlns:atom=\"http://www.w3.org/2005/Atom\">"
                + "<workspace><atom:title>Default</atom:title>");
        for (String set : sets.keySet())
            sb.append("<collection href=\"").append(set).append("\"><atom:title>").append(set).append("</atom:title></collection>");
        return sb.append("</workspace></service>").toString();
    }

    private String feed(String set, boolean v4) {
        StringBuilder sb = new StringBuilder(v4 ? "{\"value\":[" : "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\""
                + " xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\"><title>" + set + "</title>");
        for (Map<String, String> entity : sets.get(set)) {
            if (v4) {
                sb.append(sb.charAt(sb.length() - 1) == '[' ? "{" : ",{");
                // Every value is written as a JSON string whatever its CSDL type, while OData 4
                // JSON writes Edm.Int32 and Edm.Boolean as numbers and booleans.
                entity.forEach((k, v) -> sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ",").append('"').append(k).append("\":\"").append(v).append('"'));
                sb.append('}');
                continue;
            }
            List<String> key = keys.get(set);
            List<String> parts = new ArrayList<>();
            for (String k : key)
                parts.add((key.size() == 1 ? "" : k + "=") + (types.get(k).equals("Edm.String") ? "'" + entity.get(k) + "'" : entity.get(k)));
            sb.append("<entry><id>").append(set).append('(').append(String.join(",", parts)).append(")</id><content><m:properties>");
            entity.forEach((k, v) -> sb.append("<d:").append(k).append(types.get(k).equals("Edm.String") ? ">" : " m:type=\"" + types.get(k) + "\">").append(v).append("</d:").append(k).append('>'));
            sb.append("</m:properties></content></entry>");
        }
        return sb.append(v4 ? "]}" : "</feed>").toString();
    }

    private static String error(String message, boolean v4) {
        return v4 ? "{\"error\":{\"code\":\"\",\"message\":\"" + message + "\"}}"
                : "<error xmlns=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"><code/><message>" + message + "</message></error>";
    }

    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getDocumentElement();
    }
}
