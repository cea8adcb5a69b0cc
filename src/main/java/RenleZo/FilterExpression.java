package RenleZo;

// The parts of a parsed query that a filter builder reads; a caller builds them.
// A condition of a WHERE clause.
abstract class FilterExpression {
}
