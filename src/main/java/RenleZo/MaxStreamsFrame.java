/*
 * Carries one variable-length count in a frame whose type is set to 18; read takes only the count,
 * while write emits the type first.
 */
package RenleZo;

class MaxStreamsFrame extends Frame
{
  public long maxStreams = 0L;

  public MaxStreamsFrame() {
    super.type = 18;
  }

  @Override
  public void read(FrameBuffer stream)
  {
    this.maxStreams = stream.readVarInt();
  }

  @Override
  public void write(FrameBuffer stream) {
    stream.writeType(super.type);
    stream.writeVarInt(this.maxStreams);
  }

  @Override
  public String toString()
  {
    return "MAX_STREAMS: (MaxStreams: " + this.maxStreams + ")";
  }
}
