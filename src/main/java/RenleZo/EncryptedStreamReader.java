/*
 * Decrypts a stream byte by byte with a KeyStreamCipher keyed by the password: each byte is XORed
 * with the current key byte, and the decrypted byte is fed back into the cipher. The constructor
 * reads and checks a 12-byte header, so the source must be positioned at that header.
 */
package RenleZo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Deciphers an encrypted stream as it is read
 */
class EncryptedStreamReader extends InputStream
{
    InputStream source;
    KeyStreamCipher cipher;
    long checkKeyHigh;
    long checkKeyLow;

    public EncryptedStreamReader(InputStream source, byte[] pwd, long checkKeyHigh, long checkKeyLow) throws IOException
    {
        this.source = source;
        cipher = new KeyStreamCipher(pwd);
        this.checkKeyHigh = checkKeyHigh;
        this.checkKeyLow = checkKeyLow;
        verifyPassword();
    }

    private void verifyPassword() throws IOException
    {
        for (int i = 0; i < 12; i++)
        {
            int value = source.read();
            if (i == 11)
            {
                // Only the twelfth decrypted header byte is checked; it must equal bits 24-31 of
                // checkKeyHigh or bits 8-15 of checkKeyLow.
                byte xvalue = (byte)(value ^ cipher.keyByte());
                byte xcheckkey1 = (byte)(checkKeyHigh >> 24);
                byte xcheckkey2 = (byte)(checkKeyLow >> 8);

                if (xvalue != xcheckkey1 && xvalue != xcheckkey2)
                {
                    throw new ProtocolException(105, "The password supplied is incorrect.");
                }
            }
            // Every header byte, including the checked one, advances the cipher, so decryption of
            // the body starts in step.
            cipher.update((byte)(value ^ cipher.keyByte()));
        }
    }

    @Override
    public int read() throws IOException
    {
        int value = source.read();
        int xvalue;

        if (value == -1)
        {
            return -1;
        }
        xvalue = (value & 0xff) ^ cipher.keyByte();
        cipher.update((byte)xvalue);
        return xvalue & 0xff;
    }

    @Override
    public int read(byte[] data, int offset, int length) throws IOException
    {
        int read = source.read(data, offset, length);
        for (int i = 0; i < read; i++)
        {
            // Only the bytes actually read are decrypted; at end of stream -1 is returned and data
            // is left unchanged.
            data[offset + i] = (byte)((data[offset + i] & 0xff) ^ cipher.keyByte());
            cipher.update(data[offset + i]);
        }
        return read;
    }
}
