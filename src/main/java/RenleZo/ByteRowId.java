/*
 * Wraps a byte array as a JDBC RowId that prints as hex; getBytes returns the same stored array.
 */
package RenleZo;

import java.sql.RowId;

class ByteRowId
  implements RowId
{
  private byte[] bytes;

  public ByteRowId(byte[] id)
  {
    this.bytes = id;
  }

  @Override
  public byte[] getBytes() {
    return this.bytes;
  }

  @Override
  public String toString() {
    return HexUtils.toHex(this.bytes);
  }
}
