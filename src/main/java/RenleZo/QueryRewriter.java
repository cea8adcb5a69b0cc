package RenleZo;

import java.util.Hashtable;
import java.util.List;

// The base of rewriters of a statement, with the helpers that move aggregates of a condition into a subselect.
abstract class QueryRewriter {
    final RewriteContext parent;

    QueryRewriter(RewriteContext parent) {
        this.parent = parent;
    }

    protected abstract QueryExpression rewriteQuery(RewriteContext parent, RewriterChain chain) throws Exception;

    // Adds each aggregate of the condition to toCreate and to the clause's items; distinct adds each once.
    static void collectAggregates(Condition condition, List clauseItems, ItemList toCreate, RewriteContext context, boolean distinct) {
        // A missing condition adds nothing.
        if (condition == null)
            return;
        for (Expression side : new Expression[] {condition.left, condition.right}) {
            if (side instanceof Condition)
                collectAggregates((Condition) side, clauseItems, toCreate, context, distinct);
            else if (side instanceof SelectColumn && ((SelectColumn) side).isAggregate()
                    && !(distinct && toCreate.stream().anyMatch(c -> ((SelectColumn) c).text.equalsIgnoreCase(side.text)))) {
                toCreate.add(side);
                clauseItems.add(side);
            }
        }
    }

    // Maps each aggregate to a reference to the column of the source that gives it; an aggregate that no
    // column of groupBy (the source's select list) gives is added to it, and to outputSync, as having_n.
    static Hashtable buildReplacements(RewriteContext context, ItemList toCreate, TableSource source, ItemList existing,
            ItemList groupBy, Hashtable<String, String> dimColMap, ItemList outputSync) {
        Hashtable<SelectColumn, SelectColumn> replacements = new Hashtable<>();
        for (Object o : toCreate) {
            SelectColumn aggregate = (SelectColumn) o;
            SelectColumn given = null;
            // When several columns match, the last one wins.
            for (Object c : groupBy)
                if (((SelectColumn) c).text.equalsIgnoreCase(aggregate.text))
                    given = (SelectColumn) c;
            if (given == null) {
                // Numbered from the replacements made so far: if the first aggregate is found in
                // groupBy, a missing second one becomes having_2.
                given = new SelectColumn(aggregate.text, "having_" + (replacements.size() + 1));
                groupBy.add(given);
                outputSync.add(given);
            }
            // dimColMap may be null. When it maps the column's name, the mapped name is used.
            String name = dimColMap != null && dimColMap.containsKey(given.getName()) ? dimColMap.get(given.getName()) : given.getName();
            // Prefixed with the source's alias when it has one.
            replacements.put(aggregate, new ColumnReference(source.getAlias() == null ? name : source.getAlias() + "." + name, null));
        }
        return replacements;
    }

    // The expression with each column found in the lookup replaced.
    static Expression replaceColumns(Expression expression, Hashtable lookup) {
        if (expression instanceof Condition) {
            Condition c = (Condition) expression;
            return new Condition(replaceColumns(c.left, lookup), c.operator, replaceColumns(c.right, lookup));
        }
        // Looked up as a key of the Hashtable. Conditions are rebuilt even when nothing in them is
        // replaced.
        Object replacement = expression == null ? null : lookup.get(expression);
        return replacement != null ? (Expression) replacement : expression;
    }
}
