package RenleZo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// An XML element being built: its name, attributes, text and children.
public class XmlNode {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<XmlNode> children = new ArrayList<>();
    /**
     * Starts empty, so a node without text prints as an empty pair of tags such as <a></a>.
     */
    private String text = "";

    public XmlNode(String name) {
        this.name = name;
    }

    void addChild(XmlNode child) {
        children.add(child);
    }

    List<XmlNode> getChildren() {
        return children;
    }

    void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        StringBuilder xml = new StringBuilder("<").append(name);
        // Attributes print in the order they were first set, each value passed through
        // StringUtils.encodeString.
        attributes.forEach((n, v) -> xml.append(' ').append(n).append("=\"").append(StringUtils.encodeString(v)).append('"'));
        xml.append('>').append(StringUtils.encodeString(text));
        // Children print through their own toString after the text. For example, a with x=1, text
        // t and child b gives <a x="1">t<b></b></a>, provided encodeString leaves 1 and t as they
        // are.
        children.forEach(xml::append);
        return xml.append("</").append(name).append('>').toString();
    }
}
