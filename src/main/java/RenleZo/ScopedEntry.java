/*
 * Wraps another NodeMatcher under a scope name and hands matching to it, while ignoring index and
 * node visits; its text forms show the name with path and line.
 */
package RenleZo;

final class ScopedEntry extends NodeMatcher
{
    private String path;
    private int line;
    private final NodeMatcher delegate;

    public ScopedEntry(String scope, NodeMatcher entry)
    {
        super(scope, null);
        this.delegate = entry;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    @Override
    public void visitIndex(int index)
    {
    }

    @Override
    public void visitNode(SyntaxNode node)
    {
    }

    @Override
    public boolean matches(SyntaxNode node) throws Exception
    {
        return delegate.matches(node);
    }

    @Override
    public NodeMatcher getSelf()
    {
        return this;
    }

    @Override
    public String toString()
    {
        return getName() + "@" + path + ":" + line;
    }

    public String getLocation()
    {
        return path + ":" + line;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Returns this same instance, not a copy.
        return getSelf();
    }
}
