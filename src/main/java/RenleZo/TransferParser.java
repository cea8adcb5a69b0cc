package RenleZo;

// The engine behind ConfigurableParser: its settings; a change raises onStatus(0).
class TransferParser extends ComponentEngine {
    private final TransferEvents sink;
    /**
     * Nothing in this class clears this flag, so whoever sets it must clear it again.
     */
    boolean configuring;

    TransferParser(TransferEvents sink, Object owner) {
        // Errors raised by this engine are built as ProtocolException.
        super(owner, ProtocolException::new);
        this.sink = sink;
    }

    /**
     * Passes the configuring flag to ComponentEngine as it currently stands.
     */
    @Override
    boolean quiet() {
        return configuring;
    }

    @Override
    void changed(String name, String value) {
        // The name and value are dropped, so the sink only learns that something changed, always
        // as status 0.
        sink.onStatus(0);
    }

    String decode(String request) {
        return config(request);
    }

    void setEnabled(boolean value) {
        set("Enabled", value);
    }

    void setHost(String value) {
        set("Host", value);
    }

    void setMode(int value) {
        set("Mode", value);
    }

    void setPort(int value) {
        set("Port", value);
    }

    void setUser(String value) {
        set("User", value);
    }

    void setPassword(String value) {
        set("Password", value);
    }

    void setPassive(boolean value) {
        set("Passive", value);
    }

    void setDirectory(String value) {
        set("Directory", value);
    }

    void setOverwrite(boolean value) {
        set("Overwrite", value);
    }
}
