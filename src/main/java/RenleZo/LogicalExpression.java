package RenleZo;

/**
 * A binary filter node, left operator right, whose parts are fixed at construction.
 */
class LogicalExpression extends FilterExpression {
    private final FilterExpression left, right;
    private final LogicalOperator operator;

    LogicalExpression(FilterExpression left, LogicalOperator operator, FilterExpression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    FilterExpression getLeft() {
        return left;
    }

    LogicalOperator getOperator() {
        return operator;
    }

    FilterExpression getRight() {
        return right;
    }
}
