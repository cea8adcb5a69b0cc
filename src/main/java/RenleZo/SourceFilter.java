package RenleZo;

// All of a source.
class SourceFilter extends QueryFilter {
    /**
     * Fixed at construction; this filter carries no condition.
     */
    private final QuerySource source;

    SourceFilter(QuerySource source) {
        this.source = source;
    }

    QuerySource getSource() {
        return source;
    }
}
