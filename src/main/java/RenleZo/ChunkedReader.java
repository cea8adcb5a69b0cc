package RenleZo;

import java.io.ByteArrayOutputStream;

// Reads an HTTP/1.1 chunked body (RFC 9112, section 7.1) from buffers as they arrive.
class ChunkedReader {
    // set after the last chunk and its trailer
    boolean done = false;

    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private final StringBuilder line = new StringBuilder();
    private long remaining;
    private boolean dataEnd, trailer;

    // Reads from pos on and answers the position after what it took.
    int readFrom(byte[] buf, int pos) throws ProtocolError {
        while (pos < buf.length && !done) {
            // Chunk data is copied in bulk, with no line parsing.
            if (remaining > 0) {
                int n = (int) Math.min(remaining, buf.length - pos);
                body.write(buf, pos, n);
                pos += n;
                remaining -= n;
                continue;
            }
            // Bytes read as Latin-1; a bare LF also ends a line, and a CR is dropped wherever it
            // stands.
            char c = (char) (buf[pos++] & 0xFF);
            if (c != '\n') {
                if (c != '\r')
                    line.append(c);
                continue;
            }
            String text = line.toString();
            line.setLength(0);
            if (trailer) {
                // Trailer fields are skipped; the first empty line ends the body.
                done = text.isEmpty();
            } else if (dataEnd) {
                // The line after chunk data must be empty, that is, the CRLF alone.
                if (!text.isEmpty())
                    throw new ProtocolError("Chunk data not followed by CRLF.");
                dataEnd = false;
            } else {
                int ext = text.indexOf(';');
                try {
                    // Extensions after ';' are ignored: "1a;x=y" gives 26 bytes.
                    remaining = Long.parseLong((ext < 0 ? text : text.substring(0, ext)).trim(), 16);
                } catch (NumberFormatException e) {
                    throw new ProtocolError("Invalid chunk size: " + text);
                }
                // Size 0 is the last chunk and starts the trailer.
                trailer = remaining == 0;
                dataEnd = !trailer;
            }
        }
        // A buffer may end mid-line; the partial line stays in line for the next call, and bytes
        // after the end are left to the caller.
        return pos;
    }

    void writeTo(OutputSink sink) throws ProtocolError {
        sink.write(body.toByteArray());
    }
}
