package RenleZo;

// A column named in a query.
class ColumnExpression extends QueryExpression {
    /**
     * The name goes to QueryExpression as it is, unchecked.
     */
    ColumnExpression(String name) {
        super(name);
    }
}
