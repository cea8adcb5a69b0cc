package RenleZo;

interface LogListener {
    /**
     * LogEngine sends setting changes at level 0.
     */
    void log(int level, String message);
}
