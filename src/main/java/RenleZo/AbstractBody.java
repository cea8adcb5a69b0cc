package RenleZo;

// The body of an HTTP message, read from buffers as they arrive.
abstract class AbstractBody {
    // set once the whole body has been read
    boolean done = false;

    public abstract void writeTo(OutputSink sink) throws ProtocolError;

    /**
     * Reads body bytes of buf from pos; a body may span several buffers, so done marks its end.
     */
    public abstract int readFrom(byte[] buf, int pos) throws ProtocolError;
}
