/*
 * Extends ResultView with filter columns, a sort order, a readiness check and clearing.
 */
package RenleZo;

import java.util.List;

abstract interface QueryResultView extends ResultView
{
  public abstract void setFilters(ColumnInfo[] columns);

  public abstract void setSortOrder(List<SortColumn> sortColumns);

  public abstract boolean isReady();

  public abstract void clear();
}
