package RenleZo;

/**
 * Forwards component events to an optional EventSink.
*/
public class CallbackDelegate implements ProgressListener
{
    /**
     * The codec is configured once in the constructor, and getString passes conversions through
     * it.
     */
    private TextCodec delegate = null;
    private EventSink listener = null;

    public CallbackDelegate()
    {
        this(null);
    }

    public CallbackDelegate(EventSink listener)
    {
        this(listener, null);
    }

    public CallbackDelegate(EventSink listener, Object callbackImplementation)
    {
        this.listener = listener;
        try
        {
            // Without a callbackImplementation, this object also serves as the codec's callback.
            delegate = new TextCodec(this, callbackImplementation == null ? this : callbackImplementation);
            // Defaults are applied while initializing is set. The CodedException catch lets
            // initializing be cleared even if a setter throws.
            delegate.initializing = true;
            delegate.setEnabled(false);
            delegate.setName("");
            delegate.setLabel("");
            delegate.setTrimmed(false);
            delegate.setAutoClose(true);
            delegate.setDelimiter("");
            delegate.setPrefix("");
            delegate.setSuffix("");
            delegate.setSeparator("");
            delegate.setLimit(0);
            delegate.setLevel(3);
            delegate.setTimeout(60);
            delegate.setRetries(0);
            delegate.setPath("");
        }
        catch (CodedException ex)
        {
        }
        delegate.initializing = false;
    }

    public String getString(String str)
    {
        try
        {
            // CodedException is rethrown as the unchecked RuntimeWrapperException, so callers need
            // no checked handling.
            return delegate.convert(str);
        }
        catch (CodedException ex1)
        {
            throw new RuntimeWrapperException(ex1);        	
        }
    }

    /**
     * Every event below is dropped when no EventSink was given.
     */
    @Override
    public void onStatus(String event, int code, String description)
    {
        if (listener != null)
        {
            listener.status(event, code, description);
        }
    }

    @Override
    public void onEntry(String name, String path, boolean flag, long size, String time)
    {
        if (listener != null)
        {
            listener.entry(name, path, flag, size, time);
        }
    }

    @Override
    public void onStart(int value)
    {
        if (listener != null)
        {
            listener.start(value);
        }
    }

    @Override
    public void onInput(int idx, String inXmlFragment)
    {
        if (listener != null)
        {
            listener.input(idx, inXmlFragment);
        }
    }

    @Override
    public void onOutput(int idx, String outXmlFragment)
    {
        if (listener != null)
        {
            listener.output(idx, outXmlFragment);
        }
    }

    @Override
    public void onData(byte[] val, String dataType, String sourceId, String source, boolean[] header)
    {
        if (listener != null)
        {
            listener.data(val, dataType, sourceId, source, header);
        }
    }

    @Override
    public void onStatement(String sql)
    {
        if (listener != null)
        {
            listener.statement(sql);
        }
    }

    @Override
    public void onCount(int count)
    {
        if (listener != null)
        {
            listener.count(count);
        }
    }

    @Override
    public void onChunk(int idx, long id, int bytesReceived, byte[] chunk)
    {
        if (listener != null)
        {
            listener.chunk(idx, id, bytesReceived, chunk);
        }
    }
}
