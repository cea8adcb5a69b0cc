/*
 * A CodecBase whose only behaviour is the fixed setup applied when it is constructed.
 */
package RenleZo;

/**
 * LengthCodec
 *
 */
class LengthCodec extends CodecBase
{
  /**
   * Constructor.
   */
  public LengthCodec()
  {
    super();

    configure(23, 4, false);
    mode = 3;
  }
}
