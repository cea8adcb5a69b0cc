package RenleZo;

interface ConnectionEvents {
    void onConnected(String host, int port, String message);

    void onDisconnected(String host, int port, String message);

    void onError(String host, int port, String message);

    /**
     * This is an array so that the handler can write its answer back into it.
     */
    void onConnectionRequest(String host, int port, boolean[] allow);

    /**
     * Only count bytes starting at offset belong to this event.
     */
    void onDataIn(String host, byte[] bytes, int offset, int count);

    void onDataOut(String host, byte[] bytes, int offset, int count);

    void onLog(Object host, String text);
}
