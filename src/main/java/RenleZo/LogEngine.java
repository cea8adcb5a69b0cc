package RenleZo;

// The engine behind LogAdapter: its settings; a change is logged with log(0, "Name=Value").
class LogEngine extends ComponentEngine {
    private final LogListener sink;
    boolean suppressEvents;

    LogEngine(LogListener sink, Object owner) {
        super(owner, ProtocolException::new);
        this.sink = sink;
    }

    /**
     * The superclass's quiet hook answers with the suppressEvents flag.
     */
    @Override
    boolean quiet() {
        return suppressEvents;
    }

    @Override
    void changed(String name, String value) {
        sink.log(0, name + "=" + value);
    }

    /**
     * The name each setter passes to set is the text that changed() logs, so renaming a name
     * changes the log output.
     */
    void setEnabled(boolean value) {
        set("Enabled", value);
    }

    void setName(String value) {
        set("Name", value);
    }

    void setDescription(String value) {
        set("Description", value);
    }

    void setPath(String value) {
        set("Path", value);
    }

    void setPrefix(String value) {
        set("Prefix", value);
    }

    void setSuffix(String value) {
        set("Suffix", value);
    }

    void setFormat(String value) {
        set("Format", value);
    }

    void setSeparator(String value) {
        set("Separator", value);
    }

    void setLevel(int value) {
        set("Level", value);
    }

    void setEncoding(String value) {
        set("Encoding", value);
    }

    void setMaxSize(int value) {
        set("MaxSize", value);
    }

    void setData(byte[] value) {
        set("Data", value);
    }

    void setFilter(String value) {
        set("Filter", value);
    }

    void setHeader(String value) {
        set("Header", value);
    }

    void setTimeout(int value) {
        set("Timeout", value);
    }
}
