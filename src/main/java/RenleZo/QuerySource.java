package RenleZo;

// Where a query reads from, by name.
class QuerySource {
    /**
     * The name is set once and never changes.
     */
    final String name;

    QuerySource(String name) {
        this.name = name;
    }
}
