package RenleZo;

// An expression of a query that has a name: a selected column, or a statement itself.
public class QueryExpression extends Expression {
    public QueryExpression(String text) {
        super(text, null);
    }

    /**
     * The name is the expression's whole text.
     */
    public String getName() {
        return text;
    }
}
