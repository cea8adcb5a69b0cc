package RenleZo;

// The engine behind ForwardingParser: its settings; a change raises onMessage(0, "Name=Value").
class EventParser extends ComponentEngine {
    private final ParserEvents sink;
    boolean configuring;

    EventParser(ParserEvents sink, Object owner) {
        super(owner, ProtocolException::new);
        this.sink = sink;
    }

    @Override
    boolean quiet() {
        // quiet() is true exactly while configuring is set.
        return configuring;
    }

    @Override
    void changed(String name, String value) {
        // Always code 0. For example, name Port and value 22 give "Port=22".
        sink.onMessage(0, name + "=" + value);
    }

    String decode(String request) {
        return config(request);
    }

    void setEnabled(boolean value) {
        set("Enabled", value);
    }

    void setUser(String value) {
        set("User", value);
    }

    void setPort(int value) {
        set("Port", value);
    }

    void setPassword(String value) {
        set("Password", value);
    }

    void setSecure(boolean value) {
        set("Secure", value);
    }

    void setMode(int value) {
        set("Mode", value);
    }

    void setTimeout(int value) {
        set("Timeout", value);
    }
}
