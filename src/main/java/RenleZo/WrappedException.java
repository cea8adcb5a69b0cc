package RenleZo;

/**
 * This class wraps a stack exception.
 */
class WrappedException extends StackException
{
  /**
   * Constructor.
   * 
   * @param e
   *          StackException
   */
  public WrappedException(StackException e)
  {
    // Copies the code, message and detail from e; e must not be null.
    super(e.getCode(), e.getMessage(), e.getDetail());
  }
}
