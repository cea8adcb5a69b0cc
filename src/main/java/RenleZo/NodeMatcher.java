package RenleZo;

// A named principal that decides which syntax nodes it matches.
abstract class NodeMatcher implements Cloneable {
    /**
     * Both fields are fixed at construction.
     */
    private final String name;
    private final String path;

    NodeMatcher(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public abstract void visitIndex(int index);

    public abstract void visitNode(SyntaxNode node);

    /**
     * May throw any checked exception, which callers must handle.
     */
    public abstract boolean matches(SyntaxNode node) throws Exception;

    public abstract NodeMatcher getSelf();
}
