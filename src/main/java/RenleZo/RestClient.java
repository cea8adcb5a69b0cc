package RenleZo;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// The REST layer: sends a request with the logon token once logged on, reads the XML reply and
// flattens the elements at the repeat path into rows: a child's path joined by "_" (folder_name),
// later siblings of one name numbered from 1 (item_1_id), an attribute after "@" (itemref@id).
public class RestClient {
    final Session session;
    /**
     * XPath expressions tried in order; a later one that finds a non-empty value replaces an
     * earlier one's.
     */
    String[] errorCodePaths = {"/error/code"}, errorMessagePaths = {"/error/message"};
    private final HttpClient http = HttpClient.newHttpClient();

    public RestClient(Session session) {
        this.session = session;
    }

    Object getObject(String name) {
        // "CONNECTION", in any case, answers the session itself; any other name is looked up in
        // the session's cache.
        return "CONNECTION".equalsIgnoreCase(name) ? session : session.getCache().get(name);
    }

    private final Map<String, Object> options = new HashMap<>();
    // the parameters every request of this client has: the base url and the logon token header
    final Map<String, String> params = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    XmlElement createInput() {
        XmlElement input = new XmlElement();
        // The input starts with every client parameter, so values set on it later replace them.
        params.forEach(input::set);
        return input;
    }

    void setOption(String name, Object value) {
        options.put(name, value);
    }

    XmlElement[] execute(RestRequest request, XmlElement input) throws ServiceException {
        // Input values replace client parameters of the same name, ignoring case.
        Map<String, String> all = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        all.putAll(params);
        all.putAll(input.getValues());
        return fetch(request, all);
    }

    // Runs the OpSettings operation and hands its reply to the handler.
    XmlElement[] execute(ResponseHandler handler, XmlElement input) throws StackException {
        // OpSettings must hold an HttpOperation; any other type throws ClassCastException here,
        // outside the try.
        HttpOperation op = (HttpOperation) options.get("OpSettings");
        try {
            // If OpSettings is unset, op is null and the NullPointerException becomes a
            // ServiceException with code 500.
            return handler.parse(new ResponseInput(send(op.method, op.url, null, input.getValues()))).rows;
        } catch (StackException e) {
            // Stack errors pass unchanged; any other failure becomes code 500 with its message.
            throw e;
        } catch (Exception e) {
            throw new ServiceException("500", StringUtils.getMessage(e));
        }
    }

    XmlElement[] fetch(RestRequest request, Map<String, String> params) throws ServiceException {
        return rows(send(request.method, request.resolve(params), request.body, params), request.repeat, params);
    }

    void execute(DataRequestTask task, Map<String, String> params) throws ServiceException {
        task.run(this, params);
    }

    // A request described by settings: url, requesttype, repeatelementxpath, and elementpath/elementname
    // to copy one more element of the reply into each row.
    XmlElement[] request(Map<String, String> settings) throws ServiceException {
        // The method defaults to GET and may be given in any case.
        String method = settings.getOrDefault("requesttype", "get").toUpperCase();
        // The settings also supply the optional extra header (header:name, header:value).
        return rows(send(method, settings.get("url"), settings.get("body"), settings), settings.get("repeatelementxpath"), settings);
    }

    String send(String method, String url, String body, Map<String, String> params) throws ServiceException {
        java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(URI.create(url))
                .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body))
                .header("Accept", "application/xml").header("Content-Type", "application/xml");
        Object token = session.state.get("saplogontoken");
        // The token goes out only until a 401 marks it expired; after that requests go without it
        // while tokenexpired stays "true".
        if (token != null && !"true".equals(session.state.get("tokenexpired")))
            builder.setHeader("X-SAP-LogonToken", token.toString());
        // One extra header, only when both name and value are set; setHeader replaces a header of
        // that name, Accept and Content-Type included.
        if (params.get("header:name") != null && params.get("header:value") != null)
            builder.setHeader(params.get("header:name"), params.get("header:value"));
        HttpResponse<String> response;
        try {
            response = http.send(builder.build(), HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new ServiceException("500", "Could not reach " + url + ": " + e.getMessage());
        } catch (InterruptedException e) {
            // The interrupt flag is set again so callers still see the interruption.
            Thread.currentThread().interrupt();
            throw new ServiceException("500", "Interrupted.");
        }
        // Marks the token expired before the error is thrown, so the next request does not send
        // it.
        if (response.statusCode() == 401)
            session.state.put("tokenexpired", "true");
        if (response.statusCode() >= 400)
            throw error(response.statusCode(), response.body());
        return response.body();
    }

    private ServiceException error(int status, String body) {
        // The defaults are the HTTP status and the raw body; they stay if the body is not XML or
        // the paths find nothing.
        String code = String.valueOf(status), message = body;
        try {
            Document doc = parse(body);
            for (String path : errorCodePaths)
                code = first(doc, path, code);
            for (String path : errorMessagePaths)
                message = first(doc, path, message);
        } catch (ServiceException notXml) {
            // the body is the message
        }
        return new ServiceException(code, message);
    }

    private static String first(Document doc, String path, String otherwise) {
        try {
            String value = XPathFactory.newInstance().newXPath().evaluate(path, doc);
            // A path matching no node gives "", which keeps the fallback.
            return value.isEmpty() ? otherwise : value;
        } catch (javax.xml.xpath.XPathExpressionException e) {
            return otherwise;
        }
    }

    static Document parse(String xml) throws ServiceException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // a reply's DTD reads no external files or addresses
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new ServiceException("500", "The reply is not XML: " + e.getMessage());
        }
    }

    static XmlElement[] rows(String xml, String repeat, Map<String, String> settings) throws ServiceException {
        Document doc = parse(xml);
        // Read once from the whole document; the same value goes into every row under elementname.
        String extra = settings.get("elementpath") == null ? null : first(doc, settings.get("elementpath"), null);
        List<XmlElement> rows = new ArrayList<>();
        try {
            // The repeat path must select elements: an attribute or text node fails the Element
            // cast.
            NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(repeat, doc, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                XmlElement row = new XmlElement();
                flatten((Element) nodes.item(i), "", row);
                if (extra != null)
                    row.set(settings.get("elementname"), extra);
                rows.add(row);
            }
        } catch (javax.xml.xpath.XPathExpressionException e) {
            throw new ServiceException("500", "Invalid repeat element path: " + repeat);
        }
        // No matching node gives an empty array, not an error.
        return rows.toArray(new XmlElement[0]);
    }

    private static void flatten(Element element, String prefix, XmlElement row) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.item(i).getNodeName();
            // Namespace declarations are not data and are skipped.
            if (!name.startsWith("xmlns"))
                row.set(prefix.isEmpty() ? name : prefix + "@" + name, attributes.item(i).getNodeValue());
        }
        Map<String, Integer> seen = new HashMap<>();
        boolean leaf = true;
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != Node.ELEMENT_NODE)
                continue;
            leaf = false;
            // The namespace prefix is dropped: "a:item" and "item" count as one name.
            String name = child.getNodeName().substring(child.getNodeName().indexOf(':') + 1);
            // n counts earlier siblings of this name: three <item> children give item, item_1,
            // item_2.
            int n = seen.merge(name, 1, Integer::sum) - 1;
            flatten((Element) child, (prefix.isEmpty() ? "" : prefix + "_") + name + (n > 0 ? "_" + n : ""), row);
        }
        // Only leaf elements below the repeat element give a value; text beside child elements is
        // not kept.
        if (leaf && !prefix.isEmpty())
            row.set(prefix, element.getTextContent());
    }
}
