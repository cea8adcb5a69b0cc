package RenleZo;

// The connection the driver hands a task, made with a Session.
public class ConnectionDefinition {
    final Session session;
    private final Logger logger;

    public ConnectionDefinition(Session session) {
        this(session, null);
    }

    /**
     * The logger may be null. getLogger then returns null.
     */
    public ConnectionDefinition(Session session, Logger logger) {
        this.session = session;
        this.logger = logger;
    }

    String getProperty(String name) {
        return session.getProperty(name);
    }

    /**
     * The catalog and schema names are fixed, whatever the session holds.
     */
    String getCatalogName() {
        return "CData";
    }

    String getSchemaName() {
        return "SAPBusinessObjectsBI";
    }

    Logger getLogger() {
        return logger;
    }
}
