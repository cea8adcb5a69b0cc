package RenleZo;

interface OutputSink {
    /**
     * Failures surface as the checked ProtocolError.
     */
    void write(byte[] data) throws ProtocolError;
}
