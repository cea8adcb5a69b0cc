package RenleZo;

/**
 * Negates one filter expression, fixed at construction.
 */
class NotExpression extends FilterExpression {
    private final FilterExpression operand;

    NotExpression(FilterExpression operand) {
        this.operand = operand;
    }

    FilterExpression getOperand() {
        return operand;
    }
}
