/*
 * Collects a body's raw bytes as a ChunkedReader parses them from incoming buffers. Once any bytes
 * have been read, writeTo replays the collected bytes; before that, it lets the reader write the
 * body.
 */
package RenleZo;

class BinaryBody extends AbstractBody {

    // Bytes read so far; while null, the reader writes the body
    byte[] data = null;

    ChunkedReader reader = new ChunkedReader();

    @Override
    public void writeTo(OutputSink sink) throws ProtocolError {
        if (data != null)
            sink.write(data);
        else
            reader.writeTo(sink);
    }

    @Override
    public int readFrom(byte[] buf, int pos) throws ProtocolError {
        if (done)
            return pos;

        int startPos = pos;
        pos = reader.readFrom(buf, pos);
        if (data == null)
            this.data = ByteUtils.copyRange(buf, startPos, pos - startPos);
        else {
            // Each call appends only the span the reader consumed, pos - startPos, so buffers
            // yielding 4 and then 6 bytes leave data 10 bytes long.
            byte[] t = new byte[data.length + (pos - startPos)];
            CollectionUtils.copy(data, 0, t, 0, data.length);
            CollectionUtils.copy(buf, startPos, t, data.length, pos - startPos);
            this.data = t;
        }
        this.done = reader.done;
        return pos;
    }
}
