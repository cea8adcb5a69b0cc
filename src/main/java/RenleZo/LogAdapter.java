/*
 * Creates a LogEngine, passing itself and a context that defaults to itself, and blanks the
 * engine's settings while events are suppressed. It forwards log calls to an optional LogWriter.
 * lookup reads engine configuration and rethrows protocol errors as RuntimeWrapperException.
 */
package RenleZo;

public class LogAdapter implements LogListener {

    private LogEngine engine = null;

    private LogWriter logger = null;

    public LogAdapter() {
        this(null);
    }

    public LogAdapter(LogWriter writer) {
        this(writer, null);
    }

    public LogAdapter(LogWriter writer, Object context) {
        this.logger = writer;
        try {
            // A null context is replaced by this adapter, so the engine always receives a non-null
            // context.
            this.engine = new LogEngine(this, context == null ? this : context);
            // The setters below run with suppressEvents set. The flag is cleared after the try
            // block, including when a ProtocolException cuts the setup short.
            this.engine.suppressEvents = true;
            this.engine.setEnabled(false);
            this.engine.setName("");
            this.engine.setDescription("");
            this.engine.setPath("");
            this.engine.setPrefix("");
            this.engine.setSuffix("");
            this.engine.setFormat("");
            this.engine.setSeparator("");
            this.engine.setLevel(0);
            this.engine.setEncoding("");
            this.engine.setMaxSize(0);
            this.engine.setData(new byte[0]);
            this.engine.setFilter("");
            this.engine.setHeader("");
            this.engine.setTimeout(0);
        } catch (ProtocolException ex) {
        }
        this.engine.suppressEvents = false;
    }

    public String lookup(String key) {
        try {
            return this.engine.config(key);
        } catch (ProtocolException ex) {
            throw new RuntimeWrapperException(ex);
        }
    }

    @Override
    public void log(int level, String message) {
        // With no writer, messages are dropped.
        if (this.logger != null) {
            this.logger.log(level, message);
        }
    }
}
