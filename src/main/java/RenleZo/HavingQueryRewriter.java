/*
 * Rewrites a select whose HAVING holds aggregates so that the filter runs as a WHERE over a
 * derived table. Both paths use the inherited collectAggregates to gather the HAVING aggregates
 * that parent lists for that clause. They then use buildReplacements to map those aggregates to
 * columns and replaceColumns to substitute them. buildQuery rewrites only the condition, over a
 * given source, while rewriteQuery builds the whole wrapper query.
 */
package RenleZo;

import java.util.Hashtable;
import java.util.List;

class HavingQueryRewriter extends QueryRewriter
{
  public HavingQueryRewriter(RewriteContext parent)
  {
    super(parent);
  }

  private static Condition rewriteHaving(Condition oldHaving, Hashtable<SelectColumn, SelectColumn> lookup)
  {
    return (Condition)replaceColumns(oldHaving, lookup);
  }

  /**
   * Returns null when there is no HAVING; otherwise returns the rewritten condition.
   */
  public static Condition buildQuery(RewriteContext parent, Condition oldHaving, TableSource source, ItemList<SelectColumn> existing, ItemList<SelectColumn> groupBy, Hashtable<String, String> dimColMap, ItemList<SelectColumn> outputSyncColl)
    throws Exception
  {
    if (oldHaving == null) return null;
    List lst = parent.getItems(ClauseType.Having);
    ItemList toCreate = new ItemList();
    collectAggregates(oldHaving, lst, toCreate, parent, true);
    Hashtable replacements = buildReplacements(parent, toCreate, source, existing, groupBy, dimColMap, outputSyncColl);
    return rewriteHaving(oldHaving, replacements);
  }

  @Override
  protected QueryExpression rewriteQuery(RewriteContext parent, RewriterChain parentRewriter) throws Exception
  {
    SqlStatement parentStatement = parent.getStatement();
    if (!(parentStatement instanceof SelectStatement)) return null;
    SelectStatement query = (SelectStatement)parentStatement;
    ItemList sources = query.getSources();
    // Returns null for anything other than a select over exactly one source that is not a join.
    if ((sources == null) || 
      (sources.size() != 1) || 
      (((TableSource)sources.get(0)).isJoin())) return null;
    SelectStatement subselect = (SelectStatement)query.clone();

    // The wrapper selects from the subselect and takes over the HAVING condition as its WHERE
    SelectStatement wrapper = (SelectStatement)subselect.clone();
    wrapper.setWhere(null);
    wrapper.setSource(null);

    wrapper.setGroupBy(new ItemList(), subselect.getGroupByOption());
    wrapper.setSources(new ItemList());

    subselect.setLimit(null);
    subselect.setOffset(null);
    subselect.setOrderBy(new ItemList());

    subselect.setHaving(null);

    ItemList selectList = subselect.getSelectList();

    ItemList filteredChildCols = new ItemList();

    // Each outer column is a reference to an inner column by name; for example, an inner column
    // named total becomes a reference to total.
    for (SelectColumn hc : (ItemList<SelectColumn>)selectList) {
      filteredChildCols.add(new ColumnReference(hc.getName(), hc.getName()));
    }
    wrapper.setSelectList(filteredChildCols);

    Condition having = wrapper.getHaving();

    List lst = parent.getItems(ClauseType.Having);
    ItemList toCreate = new ItemList();
    collectAggregates(having, lst, toCreate, parent, true);

    String alias = ((TableSource)sources.get(0)).getAlias();
    String tableName = ((TableSource)sources.get(0)).getName();
    TableSource source = new TableSource(subselect, tableName, alias);

    wrapper.setSource(source);
    Hashtable replacements = buildReplacements(parent, toCreate, source, filteredChildCols, selectList, null, new ItemList());
    // Reattaches selectList, which buildReplacements received as its groupBy argument.
    subselect.setSelectList(selectList);

    wrapper.setWhere(rewriteHaving(having, replacements));
    wrapper.setHaving(null);

    return wrapper;
  }
}
