package RenleZo;

// A QUIC frame: its type, read from and written to a FrameBuffer.
abstract class Frame {
    /**
     * The frame type number; FrameBuffer.writeType writes it as a variable-length integer.
     */
    int type;

    public abstract void read(FrameBuffer stream);

    public abstract void write(FrameBuffer stream);
}
