package RenleZo;

// A filter of a query: the base of its four kinds.
abstract class QueryFilter {
}
