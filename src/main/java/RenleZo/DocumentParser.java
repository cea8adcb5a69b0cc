package RenleZo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// The base of the OData reply parsers: each reads the whole reply in parse(); they take no field handlers.
abstract class DocumentParser extends ResponseHandler {
    final ServiceConfig config;

    DocumentParser(ServiceConfig config) {
        this.config = config;
    }

    /**
     * These overrides are empty: handlers and entries are ignored, and execute() does nothing,
     * because parse() reads the whole body.
     */
    @Override
    public void set(String name, FieldHandler handler) {
    }

    @Override
    public void add(HandlerEntry entry) {
    }

    @Override
    public void execute() {
    }

    static Element xml(String text) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getElementsByTagNameNS("*", ...) and getLocalName to
        // match local names.
        factory.setNamespaceAware(true);
        // a reply's DTD reads no external files or addresses
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        // The whole text is parsed in memory, and malformed XML throws.
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
    }

    // The elements of that local name below an element, in any namespace.
    static List<Element> elements(Element parent, String localName) {
        // This matches descendants at any depth, in document order, not only direct children.
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        List<Element> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++)
            list.add((Element) nodes.item(i));
        return list;
    }

    // Writes a row to the config's output, with the reply's headers when they are asked for.
    void output(java.util.Map<String, String> row) {
        // Each header is added as "header:" plus its name, e.g. header:Content-Type, and replaces
        // any row value under that key.
        if (includeHeaders && processor != null)
            processor.getResponseHeaders().forEach((name, value) -> row.put("header:" + name, value));
        config.output.add(row);
    }
}
