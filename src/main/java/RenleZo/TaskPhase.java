package RenleZo;

/**
 * A task's phase; the ordinal order is the declared order, with PENDING first.
 */
enum TaskPhase {
    PENDING, RUNNING, DONE
}
