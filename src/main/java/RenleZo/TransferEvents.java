package RenleZo;

/**
 * The accept arrays can be written by the handler, which is how it answers the caller.
 */
interface TransferEvents {
    void onRequest(int port, boolean[] accept);

    void onStatus(int cmdId);

    void onFile(String fileData, int channels, int bits, String additional, boolean[] accept);

    void onList(String[] entries, boolean[] accept);

    void onData(byte[] data, String tag, long value, int value1);
}
