package RenleZo;

/**
 * Reordering the constants changes their ordinal() and compareTo results.
 */
public enum OperationType {
    SELECT, INSERT, UPDATE, DELETE
}
