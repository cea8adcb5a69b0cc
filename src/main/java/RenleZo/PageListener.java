package RenleZo;

interface PageListener {
    /**
     * Receives the result of a page and may throw any exception back to the caller.
     */
    void onNextPage(Object result) throws Exception;
}
