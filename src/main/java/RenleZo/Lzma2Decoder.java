/*
 * Decompresses an LZMA2 stream from the input item's stream into the output item's stream.
 * setProperties, setInput and setOutput store the fields that code reads, so they must be called
 * first.
 */
package RenleZo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.tukaani.xz.LZMA2InputStream;
import org.tukaani.xz.UnsupportedOptionsException;

class Lzma2Decoder extends StreamCoder
{
  private InputStream input;
  private OutputStream output;
  private byte[] properties;

  public Lzma2Decoder()
  {
    super(33L);
  }

  @Override
  public void code()
    throws ProtocolException
  {
    try
    {
      if (this.properties.length != 1)
        throw new UnsupportedOptionsException("Unsupported LZMA2 properties");
      int dicSize;
      // Accepts property values 0 to 37, read unsigned. This check and the length check throw the
      // xz library's UnsupportedOptionsException, which is an IOException, so the catch below
      // wraps it.
      if ((this.properties[0] & 0xFF) > 37)
        throw new UnsupportedOptionsException("Unsupported LZMA2 properties");
      // The low bit picks base 2 or 3, which is shifted left by half the byte plus 11: 0 gives
      // 4096, 1 gives 6144, and 37 gives 3 << 29.
      dicSize = 2 | this.properties[0] & 0x1;
      dicSize = dicSize << (this.properties[0] >>> 1) + 11;
      int outSize = 0;
      LZMA2InputStream decoder = new LZMA2InputStream(this.input, dicSize);
      int sizeOfBuffer = 1048576;
      byte[] outputBuffer = new byte[sizeOfBuffer];
      // Copies in reads of up to 1 MiB until read returns -1 at end of stream.
      while ((outSize = decoder.read(outputBuffer, 0, sizeOfBuffer)) > 0)
      {
        this.output.write(outputBuffer, 0, outSize);
      }
      this.output.flush();
    }
    catch (IOException ie)
    {
      throw new ProtocolException(ie);
    }
  }

  @Override
  public void setProperties(byte[] propertyBuffer)
  {
    this.properties = propertyBuffer;
  }

  @Override
  public void setInput(int inId, InputItem inItem)
    throws ProtocolException
  {
    super.setInput(inId, inItem);
    this.input = inItem.getStream();
  }

  @Override
  public void setOutput(int outId, OutputItem outItem)
    throws ProtocolException
  {
    super.setOutput(outId, outItem);
    this.output = outItem.getStream();
  }
}
