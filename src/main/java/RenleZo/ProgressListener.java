package RenleZo;

/**
 * A listener must implement every method. header is an array the listener can write into.
 */
interface ProgressListener {
    void onStatus(String event, int code, String description);

    void onEntry(String name, String path, boolean flag, long size, String time);

    void onStart(int value);

    void onInput(int idx, String inXmlFragment);

    void onOutput(int idx, String outXmlFragment);

    void onData(byte[] val, String dataType, String sourceId, String source, boolean[] header);

    void onStatement(String sql);

    void onCount(int count);

    void onChunk(int idx, long id, int bytesReceived, byte[] chunk);
}
