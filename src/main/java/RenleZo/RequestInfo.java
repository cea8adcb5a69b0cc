package RenleZo;

import java.util.Vector;

// An element of a script: its name, attributes, parent and children, the action or handler made of it,
// and where it stands (location, position).
public class RequestInfo {
    final String name;
    final Vector<Attribute> attributes = new Vector<>();
    private final RequestInfo parent;
    private final Vector<RequestInfo> children = new Vector<>();
    Action action;
    ElementNode handler;
    String location;
    int position;

    // Makes the element and adds it to its parent's children.
    public RequestInfo(String name, RequestInfo parent, String... attributes) {
        this.name = name;
        this.parent = parent;
        // Attributes come in name/value pairs; an odd last name with no value is dropped.
        for (int i = 0; i + 1 < attributes.length; i += 2)
            this.attributes.add(new Attribute(attributes[i], attributes[i + 1]));
        if (parent != null) {
            parent.children.add(this);
            // The index among the parent's children when added; removeChild does not change it.
            position = parent.children.size() - 1;
            // A child starts with its parent's location; a root keeps location null and position
            // 0.
            location = parent.location;
        }
    }

    RequestInfo getParent() {
        return parent;
    }

    Vector<RequestInfo> getChildren() {
        return children;
    }

    void removeChild(RequestInfo child) {
        children.remove(child);
    }

    String getAttribute(String name) {
        // Names match ignoring case and the first match wins; null means no such attribute.
        for (Attribute a : attributes)
            if (a.getName().equalsIgnoreCase(name))
                return a.getValue();
        return null;
    }
}
