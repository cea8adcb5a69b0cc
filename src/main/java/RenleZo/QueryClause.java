package RenleZo;

/**
 * The clause of a query that a QueryNote refers to.
 */
enum QueryClause {
    Select, Where, OrderBy
}
