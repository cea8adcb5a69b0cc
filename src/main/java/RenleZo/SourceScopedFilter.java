package RenleZo;

// A condition on a source, optionally under a name, a scope and its flag.
class SourceScopedFilter extends QueryFilter {
    private final QuerySource source;
    private final Condition condition;
    /**
     * name and scope may be null; the short constructor leaves both null.
     */
    final String name, scope;
    final boolean flag;

    SourceScopedFilter(QuerySource source, Condition condition, String name, String scope, boolean flag) {
        this.source = source;
        this.condition = condition;
        this.name = name;
        this.scope = scope;
        this.flag = flag;
    }

    /**
     * The unscoped form: no name, no scope, and the flag false.
     */
    SourceScopedFilter(QuerySource source, Condition condition) {
        this(source, condition, null, null, false);
    }

    QuerySource getSource() {
        return source;
    }

    Condition getCondition() {
        return condition;
    }
}
