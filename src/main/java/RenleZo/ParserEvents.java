package RenleZo;

/**
 * There are no default methods, so a listener must implement every event.
 */
interface ParserEvents {
    void onStatus(int code);

    void onMessage(int code, String value);

    void onConnectionRequest(int port, int id, boolean[] ok);

    void onEntry(String directory, String contents);

    void onReply(int port, String mode, String local);

    void onProgress(int type, long size, long start, int exit);

    void onItem(String data, String mode, String checksum, String protocol, int length, String flags, String value,
            long id, String binding, boolean state);

    /**
     * state, like ok in onConnectionRequest, is an array the listener can write into.
     */
    void onData(byte[] data, String checksum, String disposition, String mime, boolean[] state);

    void onText(String data);

    void onError(int error);

    void onTransfer(int status, long length, int flags, byte[] cached);
}
