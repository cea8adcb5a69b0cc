package RenleZo;

// What the driver hands a task: the session, the table asked for (if any) and where rows go.
public class ServiceContext {
    final Session session;
    final String tableName;
    final RowWriter writer;
    // the table type asked for: TABLE, VIEW, or null for all
    String tableType;
    // where tasks log, if anywhere
    Logger logger;

    public ServiceContext(Session session, String tableName) {
        this.session = session;
        this.tableName = tableName;
        // Each context has its own writer on the shared session.
        this.writer = new RowWriter(session);
    }
}
