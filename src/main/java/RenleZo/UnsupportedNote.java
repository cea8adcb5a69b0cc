package RenleZo;

/**
 * Keeps the expression the note is about next to its clause.
 */
class UnsupportedNote extends QueryNote {
    final FilterExpression expression;

    UnsupportedNote(FilterExpression expression, QueryClause clause) {
        super(clause);
        this.expression = expression;
    }
}
