package RenleZo;

// Where CertificateStoreEngine reports to.
interface CertificateEventSink {
    void fireMessage(int code, String text);

    /**
     * flush reports the encoded length with percent 100.
     */
    void fireProgress(long bytes, int percent);
}
