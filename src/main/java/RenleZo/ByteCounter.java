package RenleZo;

/**
 * This class represents a byte counter.
 *
 */
class ByteCounter
{
  /** number in bytes. */
  long inBytes = 0;
  /** number out bytes. */
  long outBytes = 0;
  /** count. */
  int count;
}
