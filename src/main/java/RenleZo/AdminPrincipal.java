package RenleZo;

/* package */ final class AdminPrincipal extends BasePrincipal {

	private final Policy policy;

	public AdminPrincipal(String path) {
		super("admin", path);
		policy = new AclPolicy(getName());
	}

	@Override
	public void visitIndex(int value) {
	}

	@Override
	public void visitNode(Node node) {
	}

	@Override
	public boolean matches(Node node) throws Exception {
		final Decision decision = policy.evaluate(node);
		return (decision == Decision.YES);
	}

	@Override
	public BasePrincipal getSelf() {
		return new ScopedEntry(getName(), this);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return getSelf();
	}

}
