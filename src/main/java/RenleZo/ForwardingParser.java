package RenleZo;

/**
 * This class implements forwarding event parser.
 *
 */
public class ForwardingParser implements ParserEvents
{
  /** current parser. */
  private EventParser parser = null;

  /** listener for parsing events. */
  private ParserListener listener = null;

  /**
   * Constructor.
   */
  public ForwardingParser()
  {
    this(null);
  }

  /**
   * Constructor.
   * 
   * @param listener
   *          the ParserListener
   */
  public ForwardingParser(ParserListener listener)
  {
    // Both shorter constructors end here with null arguments. A null listener turns every event
    // into a no-op.
    this(listener, null);
  }

  /**
   * Constructor.
   * 
   * @param listener
   *          the ParserListener
   * @param delegate
   *          the delegate
   */
  public ForwardingParser(ParserListener listener, Object delegate)
  {
    this.listener = listener;
    try
    {
      // Without a delegate, this object also acts as the delegate.
      parser = new EventParser(this, (delegate == null ? this : delegate));
      // The defaults are set while configuring is true. If a setter throws ProtocolException, it
      // is ignored and the later defaults are not applied.
      parser.configuring = true;
      parser.setEnabled(false);
      parser.setUser("");
      parser.setPort(0);
      parser.setPassword("");
      parser.setSecure(false);
      parser.setMode(0);
      parser.setTimeout(60);
    }
    catch (ProtocolException e)
    {
    }
    // Cleared outside the try, so it is reset whether or not a setter failed.
    parser.configuring = false;
  }

  /**
   * decodes the String param.
   * 
   * @param data
   *          the String to decode
   * @return String the result
   */
  public String decode(String data)
  {
    try
    {
      return parser.decode(data);
    }
    catch (ProtocolException e)
    {
      // Converts the checked ProtocolException to an unchecked one, so decode declares no
      // exceptions.
      throw new RuntimeWrapperException(e);
    }
  }

  /**
   * @see ParserEvents#onStatus(int)
   */
  @Override
  public void onStatus(int code)
  {
    if (listener != null)
    {
      listener.onStatus(code);
    }
  }

  /**
   * @see ParserEvents#onMessage(int, String)
   */
  @Override
  public void onMessage(int code, String value)
  {
    if (listener != null)
    {
      listener.onMessage(code, value);
    }
  }


  /**
   * @see ParserEvents#onConnectionRequest(int, int, boolean[])
   */
  @Override
  public void onConnectionRequest(int port, int id, boolean[] ok)
  {
    // With no listener, the ok array comes back unchanged, so the parser keeps whatever default it
    // placed there.
    if (listener != null)
    {
      listener.onConnectionRequest(port, id, ok);
    }
  }

  /**
   * @see ParserEvents#onEntry(String, String)
   */
  @Override
  public void onEntry(String directory, String contents)
  {
    if (listener != null)
    {
      listener.onEntry(directory, contents);
    }
  }

  /**
   * @see ParserEvents#onReply(int, String, String)
   */
  @Override
  public void onReply(int port, String mode, String local)
  {
    if (listener != null)
    {
      listener.onReply(port, mode, local);
    }
  }

  /**
   * @see ParserEvents#onProgress(int, long, long, int)
   */
  @Override
  public void onProgress(int type, long size, long start, int exit)
  {
    if (listener != null)
    {
      listener.onProgress(type, size, start, exit);
    }
  }

  /**
   * @see ParserEvents#onItem(String, String, String, String, int,
   *      String, String, long, String, boolean)
   */
  @Override
  public void onItem(String data, String mode, String checksum,
    String protocol, int length,
    String flags, String value, long id,
    String binding, boolean state)
  {
    if (listener != null)
    {
      listener.onItem(data, mode, checksum, protocol, length, flags,
        value, id, binding, state);
    }
  }

  /**
   * @see ParserEvents#onData(byte[], String, String, String, boolean[])
   */
  @Override
  public void onData(byte[] data, String checksum,
    String disposition, String mime,
    boolean[] state)
  {
    if (listener != null)
    {
      // As with onConnectionRequest, state is left untouched when no listener is set.
      listener.onData(data, checksum, disposition, mime, state);
    }
  }

  /**
   * @see ParserEvents#onText(String)
   */
  @Override
  public void onText(String data)
  {
    if (listener != null)
    {
      listener.onText(data);
    }
  }

  /**
   * @see ParserEvents#onError(int)
   */
  @Override
  public void onError(int error)
  {
    if (listener != null)
    {
      listener.onError(error);
    }
  }

  /**
   * @see ParserEvents#onTransfer(int, long,
   *      int, byte[])
   */
  @Override
  public void onTransfer(int status, long length, int flags, byte[] cached)

  {
    if (listener != null)
    {
      listener.onTransfer(status, length, flags, cached);
    }
  }
}
