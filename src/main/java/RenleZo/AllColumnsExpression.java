package RenleZo;

// The * of a select list.
class AllColumnsExpression extends ColumnExpression {
    AllColumnsExpression() {
        // A column named "*", so code taking a ColumnExpression takes it too.
        super("*");
    }
}
