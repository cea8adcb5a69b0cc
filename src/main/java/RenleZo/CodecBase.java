package RenleZo;

// A codec of fixed-size values: its type, its size in bytes and its byte order.
class CodecBase {
    int mode;
    int type;
    int size;
    boolean bigEndian;

    /**
     * mode is left as it is; only type, size and byte order change.
     */
    void configure(int type, int size, boolean bigEndian) {
        this.type = type;
        this.size = size;
        this.bigEndian = bigEndian;
    }
}
