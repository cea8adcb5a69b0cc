/*
 * Collects written bytes in an 8192-byte buffer and encrypts them with a CBC cipher using PKCS7
 * padding, configured with IncludeIV=true, before writing the ciphertext to the wrapped stream.
 * The write methods only fill the buffer. Encryption happens when a full buffer must make room for
 * more input, on flush, and on close, which passes last=true for the final chunk.
 */
package RenleZo;

import java.io.IOException;
import java.io.OutputStream;

class EncryptingOutputStream extends OutputStream {

    private CipherEngine cipher;

    private OutputStream out;

    private byte[] buffer;

    private int bufferPos;

    public EncryptingOutputStream(OutputStream outputstream, byte[] key) {
        this.out = outputstream;
        this.cipher = new CipherEngine();
        this.cipher.setMode("CBC");
        this.cipher.setPadding("PKCS7");
        this.cipher.setKey(key);
        this.cipher.config("IncludeIV=true");
        this.buffer = new byte[8192];
        this.bufferPos = 0;
    }

    private void flushBuffer(boolean last) throws IOException {
        byte[] result;
        // A partial buffer is copied to an array of exactly bufferPos bytes so that unwritten tail
        // bytes are not encrypted. A full buffer is passed as is.
        if (this.bufferPos < this.buffer.length) {
            byte[] input = new byte[this.bufferPos];
            System.arraycopy(this.buffer, 0, input, 0, this.bufferPos);
            result = this.cipher.encrypt(input, last);
        } else {
            result = this.cipher.encrypt(this.buffer, last);
        }
        this.out.write(result, 0, result.length);
        // Resetting after the write lets the same array take the next chunk.
        this.bufferPos = 0;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        int j;
        for (int i = 0; i < len; i += j) {
            // The buffer is emptied lazily, only when more input arrives. For example, writing
            // 10000 bytes fills 8192, encrypts them, then copies the remaining 1808. A write that
            // exactly fills the buffer leaves it full until the next write, flush or close.
            if (this.bufferPos == this.buffer.length) {
                flushBuffer(false);
            }
            // Takes the smaller of the free space and the remaining input.
            j = Math.min(this.buffer.length - this.bufferPos, len - i);
            System.arraycopy(b, off + i, this.buffer, this.bufferPos, j);
            this.bufferPos += j;
        }
    }

    @Override
    public void flush() throws IOException {
        flushBuffer(false);
        this.out.flush();
        super.flush();
    }

    @Override
    public void close() throws IOException {
        flushBuffer(true);
        this.out.close();
        super.close();
    }

    @Override
    public void write(int b) throws IOException {
        byte[] buf = new byte[1];
        buf[0] = (byte) b;
        write(buf, 0, 1);
    }
}
