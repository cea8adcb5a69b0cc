package RenleZo;

interface Policy {
    /**
     * Returns a Decision for each syntax node it is given.
     */
    Decision evaluate(SyntaxNode node);
}
