package RenleZo;

// left operator right: the left a column, the right a column, a value, a list of values, or nothing (IS NULL).
class ComparisonExpression extends FilterExpression {
    private final QueryExpression left;
    private final String operator;
    /**
     * Callers must test the type: a QueryExpression, a value, a list of values, or null for IS
     * NULL.
     */
    private final Object right;

    ComparisonExpression(QueryExpression left, String operator, Object right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    QueryExpression getLeft() {
        return left;
    }

    String getOperator() {
        return operator;
    }

    Object getRight() {
        return right;
    }
}
