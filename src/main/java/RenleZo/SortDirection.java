package RenleZo;

/**
 * Asc is declared first, so its ordinal and compareTo come before Desc.
 */
enum SortDirection {
    Asc, Desc
}
