package RenleZo;

// What a builder notes of a query it could not turn into the API's form.
class QueryNote {
    /**
     * The clause that could not be turned into the API's form.
     */
    final QueryClause clause;

    QueryNote(QueryClause clause) {
        this.clause = clause;
    }
}
