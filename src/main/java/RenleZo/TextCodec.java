package RenleZo;

// The engine behind CallbackDelegate: its settings; a change raises onStatus(name, 0, value).
class TextCodec extends ComponentEngine {
    private final ProgressListener sink;

    TextCodec(ProgressListener sink, Object owner) {
        // Errors raised by this engine are built as CodedException.
        super(owner, CodedException::new);
        this.sink = sink;
    }

    @Override
    void changed(String name, String value) {
        // Every setting change reaches the sink with the setting's name, code 0 and the new value
        // as text.
        sink.onStatus(name, 0, value);
    }

    String convert(String request) {
        // Hands the request to config unchanged and returns its answer.
        return config(request);
    }

    /**
     * The quoted names are the setting names, so renaming one changes the name the sink receives.
     */
    void setEnabled(boolean value) {
        set("Enabled", value);
    }

    void setName(String value) {
        set("Name", value);
    }

    void setLabel(String value) {
        set("Label", value);
    }

    void setTrimmed(boolean value) {
        set("Trimmed", value);
    }

    void setAutoClose(boolean value) {
        set("AutoClose", value);
    }

    void setDelimiter(String value) {
        set("Delimiter", value);
    }

    void setPrefix(String value) {
        set("Prefix", value);
    }

    void setSuffix(String value) {
        set("Suffix", value);
    }

    void setSeparator(String value) {
        set("Separator", value);
    }

    void setLimit(int value) {
        set("Limit", value);
    }

    void setLevel(int value) {
        set("Level", value);
    }

    void setTimeout(int value) {
        set("Timeout", value);
    }

    void setRetries(int value) {
        set("Retries", value);
    }

    void setPath(String value) {
        set("Path", value);
    }
}
