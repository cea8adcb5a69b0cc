package RenleZo;

/**
 * The joins a LogicalExpression can use between two filters.
 */
enum LogicalOperator {
    And, Or
}
