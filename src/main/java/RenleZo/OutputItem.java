package RenleZo;

import java.io.OutputStream;

/**
 * Holds a caller's output stream; this class never writes to or closes it.
 */
class OutputItem {
    private final OutputStream stream;

    OutputItem(OutputStream stream) {
        this.stream = stream;
    }

    OutputStream getStream() {
        return stream;
    }
}
