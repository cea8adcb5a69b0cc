/*
 * Receives length bytes of buffer starting at offset, and may throw any exception.
 */
package RenleZo;

public abstract interface ByteWriter
{
  public abstract void write(byte[] buffer, int offset, int length)
    throws Exception;
}
