package RenleZo;

// A SELECT: its columns, sources, WHERE, GROUP BY, HAVING, ORDER BY, LIMIT and OFFSET.
public class SelectStatement extends SqlStatement implements Cloneable {
    private ItemList<SelectColumn> selectList = new ItemList<>();
    private ItemList<TableSource> sources = new ItemList<>();
    private ItemList groupBy = new ItemList(), orderBy = new ItemList();
    /**
     * Kept with the GROUP BY list but not printed by toString.
     */
    private int groupByOption;
    private Condition where, having;
    private Expression limit, offset;

    public SelectStatement() {
        super(null);
    }

    @Override
    public Object clone() {
        try {
            SelectStatement copy = (SelectStatement) super.clone();
            copy.selectList = (ItemList<SelectColumn>) selectList.clone();
            copy.sources = (ItemList<TableSource>) sources.clone();
            copy.groupBy = (ItemList) groupBy.clone();
            copy.orderBy = (ItemList) orderBy.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw this here.
            throw new IllegalStateException(e);
        }
    }

    ItemList getSelectList() { return selectList; }
    void setSelectList(ItemList list) { selectList = list; }
    ItemList getSources() { return sources; }
    void setSources(ItemList list) { sources = list; }
    void setSource(TableSource source) {
        // Replaces all sources; null leaves none, and toString then prints no FROM.
        sources = new ItemList<>();
        if (source != null)
            sources.add(source);
    }
    int getGroupByOption() { return groupByOption; }
    void setGroupBy(ItemList list, int option) { groupBy = list; groupByOption = option; }
    void setWhere(Condition condition) { where = condition; }
    Condition getHaving() { return having; }
    void setHaving(Condition condition) { having = condition; }
    void setOrderBy(ItemList list) { orderBy = list; }
    void setLimit(Expression limit) { this.limit = limit; }
    void setOffset(Expression offset) { this.offset = offset; }

    @Override
    public String toString() {
        // Clauses in SQL order, each only when set: "SELECT a, b FROM t WHERE x GROUP BY a LIMIT
        // 10 OFFSET 20"; an empty select list prints "SELECT " alone.
        StringBuilder sql = new StringBuilder("SELECT ").append(join(selectList));
        if (!sources.isEmpty())
            sql.append(" FROM ").append(join(sources));
        if (where != null)
            sql.append(" WHERE ").append(where);
        if (!groupBy.isEmpty())
            sql.append(" GROUP BY ").append(join(groupBy));
        if (having != null)
            sql.append(" HAVING ").append(having);
        if (!orderBy.isEmpty())
            sql.append(" ORDER BY ").append(join(orderBy));
        if (limit != null)
            sql.append(" LIMIT ").append(limit);
        if (offset != null)
            sql.append(" OFFSET ").append(offset);
        return sql.toString();
    }

    private static String join(ItemList<?> items) {
        // Each item prints through String.valueOf, so a null item prints "null".
        return String.join(", ", items.stream().map(String::valueOf).toArray(String[]::new));
    }
}
