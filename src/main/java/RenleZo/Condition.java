package RenleZo;

// A condition: left operator right, where AND and OR join conditions and the operands of a comparison are columns or values.
public class Condition extends Expression {
    final Expression left, right;
    final String operator;

    public Condition(Expression left, String operator, Expression right) {
        // The base gets the text without parentheses, and no element.
        super(left + " " + operator + " " + right, null);
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    @Override
    public String toString() {
        // AND and OR are wrapped so nesting keeps its grouping: an OR under an AND prints "((a = 1
        // OR b = 2) AND c = 3)".
        boolean logical = operator.equalsIgnoreCase("AND") || operator.equalsIgnoreCase("OR");
        return logical ? "(" + left + " " + operator + " " + right + ")" : left + " " + operator + " " + right;
    }
}
