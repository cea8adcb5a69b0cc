package RenleZo;

// The engine behind EventForwarder: its settings; a change is reported with logInfo.
class ConfigEngine extends ComponentEngine {
    private final EventListener sink;

    ConfigEngine(EventListener sink, Object owner) {
        // An unknown setting is raised as ParseException 101.
        super(owner, ParseException::new);
        // Nothing is set here, so config() rejects a name until its setter has run.
        this.sink = sink;
    }

    @Override
    void changed(String name, String value) {
        // Every change is logged as "name=value".
        sink.logInfo(name + "=" + value, "ConfigEngine", 0, "");
    }

    String getSetting(String request) {
        return config(request);
    }

    void setVerbose(boolean value) {
        set("Verbose", value);
    }

    void setLogLevel(int value) {
        set("LogLevel", value);
    }

    void setLogFile(String value) {
        set("LogFile", value);
    }

    void setDebugLevel(int value) {
        set("DebugLevel", value);
    }

    void setDebugFile(String value) {
        set("DebugFile", value);
    }
}
