package RenleZo;

// The security settings of the library; mode 1 turns the managed security API off for all sessions.
class SecurityProperties extends ComponentEngine {
    /**
     * Static and volatile: one value for all sessions, seen at once by every thread.
     */
    static volatile int mode;

    SecurityProperties() {
        super(null, CodedException::new);
        initializing = true;
        set("UseManagedSecurityAPI", "true");
        initializing = false;
    }

    @Override
    void changed(String name, String value) {
    }

    void setMode(int mode) {
        // Setting it on any instance changes the shared value.
        SecurityProperties.mode = mode;
    }
}
