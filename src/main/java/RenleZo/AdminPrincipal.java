package RenleZo;

/* package */ final class AdminPrincipal extends NodeMatcher {

	/**
	 * Only an explicit Decision.YES counts as a match; every other decision is treated as no
	 * match.
	 */
	private final Policy policy;

	public AdminPrincipal(String path) {
		super("admin", path);
		policy = new AclPolicy(getName());
	}

	@Override
	public void visitIndex(int value) {
	}

	@Override
	public void visitNode(SyntaxNode node) {
	}

	@Override
	public boolean matches(SyntaxNode node) throws Exception {
		final Decision decision = policy.evaluate(node);
		return (decision == Decision.YES);
	}

	@Override
	public NodeMatcher getSelf() {
		// Each call returns a new ScopedEntry wrapping this matcher.
		return new ScopedEntry(getName(), this);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Cloning goes through getSelf, so the result is a ScopedEntry, not an instance of this
		// class.
		return getSelf();
	}

}
