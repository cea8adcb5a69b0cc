package RenleZo;

// The engine behind SecureStringReader: its settings; its listener has no event for a change.
class SecureDecryptor extends ComponentEngine {
    private final DecryptorListener sink;

    /**
     * owner goes to the engine; the sink is kept, though changes raise no event on it.
     */
    SecureDecryptor(DecryptorListener sink, Object owner) {
        // Errors raised by the engine are CodedException.
        super(owner, CodedException::new);
        this.sink = sink;
    }

    @Override
    void changed(String name, String value) {
        // DecryptorListener has no event to raise
    }

    String convert(String request) {
        return config(request);
    }

    void setEnabled(boolean value) {
        set("Enabled", value);
    }

    void setKey(byte[] value) {
        set("Key", value);
    }

    void setMode(int value) {
        set("Mode", value);
    }

    void setIv(String value) {
        set("Iv", value);
    }

    void setPassword(String value) {
        set("Password", value);
    }
}
