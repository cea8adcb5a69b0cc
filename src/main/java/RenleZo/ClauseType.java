package RenleZo;

public enum ClauseType {
    /**
     * The constants follow the order of the clauses in an SQL query.
     */
    Select, Where, GroupBy, Having, OrderBy
}
