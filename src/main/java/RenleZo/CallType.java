package RenleZo;

/**
 * Two constants only; ordinal() gives 0 and 1 in the order written.
 */
enum CallType {
    CALL_TABLE_META, CALL_TABLE_DATA
}
