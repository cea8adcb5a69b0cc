package RenleZo;

// The call element of a script; a visitor walks its children.
class CallElement implements ElementNode {
    final RequestInfo element;

    CallElement(RequestInfo element) {
        this.element = element;
    }

    @Override
    public void accept(ElementVisitor visitor) throws StackException {
        visitor.setPosition(element.position);
        visitor.enter(this);
        try {
            for (RequestInfo child : element.getChildren())
                if (child.handler != null)
                    child.handler.accept(visitor);
        } finally {
            // exit runs even when a child throws, so enter and exit always pair.
            visitor.exit(this);
        }
    }
}
