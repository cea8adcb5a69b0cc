package RenleZo;

// The context a query runs in: the session it runs for.
class QueryContext {
    final Session session;

    /**
     * The session is fixed once the context is made.
     */
    QueryContext(Session session) {
        this.session = session;
    }
}
