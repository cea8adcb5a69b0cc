package RenleZo;

// The caller's listener of CallbackDelegate.
interface EventSink {
    void status(String event, int code, String description);

    void entry(String name, String path, boolean flag, long size, String time);

    void start(int value);

    void input(int idx, String inXmlFragment);

    void output(int idx, String outXmlFragment);

    /**
     * header is an array so that the listener can write back into it.
     */
    void data(byte[] val, String dataType, String sourceId, String source, boolean[] header);

    void statement(String sql);

    void count(int count);

    void chunk(int idx, long id, int bytesReceived, byte[] chunk);
}
