package RenleZo;

import java.util.HashMap;

// A coder that reads its input streams and writes its output streams.
abstract class StreamCoder {
    /**
     * Fixed at construction.
     */
    final long id;
    final HashMap<Integer, InputItem> inputs = new HashMap<>();
    final HashMap<Integer, OutputItem> outputs = new HashMap<>();

    StreamCoder(long id) {
        this.id = id;
    }

    /**
     * A second item under the same id replaces the first; setOutput behaves the same.
     */
    public void setInput(int inId, InputItem inItem) throws ProtocolException {
        inputs.put(inId, inItem);
    }

    public void setOutput(int outId, OutputItem outItem) throws ProtocolException {
        outputs.put(outId, outItem);
    }

    public abstract void setProperties(byte[] propertyBuffer);

    public abstract void code() throws ProtocolException;
}
