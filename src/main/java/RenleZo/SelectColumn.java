package RenleZo;

// A column of a select list: its expression (a name, or a call such as SUM(Revenue)) and its alias.
public class SelectColumn extends QueryExpression {
    final String alias;

    public SelectColumn(String expression, String alias) {
        super(expression);
        this.alias = alias;
    }

    @Override
    public String getName() {
        // The alias when given, otherwise the expression text.
        return alias != null ? alias : text;
    }

    // An aggregate is a call: NAME(...).
    boolean isAggregate() {
        // Only these five names, case ignored, with the whole text ending in ")": COUNT(*) is an
        // aggregate, SUM(a)+1 is not.
        return text.matches("(?i)(SUM|COUNT|AVG|MIN|MAX)\\(.*\\)");
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores the alias and case, matching hashCode on the lower-cased text.
        return o instanceof SelectColumn && ((SelectColumn) o).text.equalsIgnoreCase(text);
    }

    @Override
    public int hashCode() {
        return text.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return alias == null || alias.equals(text) ? text : text + " AS " + alias;
    }
}
