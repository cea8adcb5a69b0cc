package RenleZo;

/**
 * implements a connection logger.
 *
 */
class ConnectionLogger implements ConnectionEvents
{
  /** the internal logger. */
  private ConnectionLog logger;

  /**
   * Constructor.
   * 
   * @param logger
   *          ConnectionLog
   */
  public ConnectionLogger(ConnectionLog logger)
  {
    this.logger = logger;
  }

  /**
   * @see ConnectionEvents#onConnected(String, int, String)
   */
  @Override
  public void onConnected(String host, int port, String message)
  {
    // Connect and any data traffic mark the host busy. Only a disconnect marks it idle, and errors
    // leave the state unchanged.
    logger.setIdle(host, false);
    logger.info(host, port, "[{0}] Connected ({1})", new String []{host, message});
  }

  /**
   * @see ConnectionEvents#onDisconnected(String, int, String)
   */
  @Override
  public void onDisconnected(String host, int port, String message)
  {
    logger.setIdle(host, true);
    logger.info(host, port, "[{0}] Disconnected ({1})", new String [] {host, message});
  }

  /**
   * @see ConnectionEvents#onError(String, int, String)
   */
  @Override
  public void onError(String host, int port, String message)
  {
    logger.error(host, port, "[{0}] Error ({1})", new String [] {host, message});
  }

  /**
   * @see ConnectionEvents#onConnectionRequest(String, int, boolean[])
   */
  @Override
  public void onConnectionRequest(String host, int port, boolean allow[])
  {
    // The request is only logged; allow is left as the caller set it. The port is turned into a
    // string for the message.
    logger.log(Messages.format("Incoming connection request from {0}:{1}.", new Object[]{host, port + ""}));
  }

  /**
   * @see ConnectionEvents#onDataIn(String, byte[], int, int)
   */
  @Override
  public void onDataIn(String host, byte bytes [], int offset, int count)
  {
    logger.setIdle(host, false);
  }

  /**
   * @see ConnectionEvents#onDataOut(String, byte[], int, int)
   */
  @Override
  public void onDataOut(String host, byte bytes [], int offset, int count)
  {
    logger.setIdle(host, false);
  }

  /**
   * @see ConnectionEvents#onLog(Object, String)
   */
  @Override
  public void onLog(Object host, String text)
  {
    // host must be a String or null; any other type throws ClassCastException. The port is 0
    // because this event carries none.
    logger.info((String) host, 0, "{0}", new String [] {text});
  }
}
