/*
 * Checks and walks a "last" element whose name is resolved through NAMES from the plain, rsb:,
 * api: or arc: forms. The constructor accepts the element only under a parent handled by
 * CallElement or EnumElement and only when it has no attributes; otherwise it throws
 * ScopeException with that element. accept reports itself to a visitor and passes the visitor to
 * each child handler in order.
 */
package RenleZo;

import java.util.Enumeration;

public class ScopedElement implements ElementNode {

    static final PrefixedNameResolver NAMES = new PrefixedNameResolver("last", "rsb:last", "api:last", "arc:last");

    private RequestInfo element;

    private String name = null;

    public ScopedElement(RequestInfo element) throws ScopeException {
        this.element = element;
        this.name = NAMES.resolveName(this.element);
        // The parent is checked before its handler is read below.
        ScopeChecks.checkParent(this.element.getParent());
        if (!(this.element.getParent().handler instanceof CallElement) && !(this.element.getParent().handler instanceof EnumElement)) {
            throw new ScopeException(getName(), getName() + " can only be within " + PrefixedNameResolver.qualifyName(getName(), "call") + " or " + PrefixedNameResolver.qualifyName(getName(), "enum") + ".", this.element);
        } else if (element.attributes == null || element.attributes.size() == 0) {
        } else {
            throw new ScopeException(getName(), getName() + " should not have any attributes.", this.element);
        }
    }

    @Override
    public void accept(ElementVisitor visitor) throws StackException {
        // The position is set before enter, and children with a null handler are skipped.
        visitor.setPosition(this.element.position);
        visitor.enter(this);
        try {
            Enumeration elements = this.element.getChildren().elements();
            while (elements.hasMoreElements()) {
                ElementNode childNode = ((RequestInfo) elements.nextElement()).handler;
                if (childNode != null) {
                    childNode.accept(visitor);
                }
            }
        } catch (StackException ex) {
            // A failure is reported through fail and then rethrown. Once enter has returned, exit
            // runs on both the normal and the failing path.
            visitor.fail(this, ex);
            throw ex;
        } finally {
            visitor.exit(this);
        }
    }

    public String getName() {
        return this.name;
    }
}
