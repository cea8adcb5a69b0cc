package RenleZo;

// The caller's listener of CertificateStore.
interface CertificateStoreListener {
    void onMessage(int code, String text);

    /**
     * Mirrors CertificateEventSink: a code with text, and a byte count with a percent.
     */
    void onProgress(long bytes, int percent);
}
