package RenleZo;

import java.io.InputStream;

/**
 * Holds a caller's input stream; this class never reads from or closes it.
 */
class InputItem {
    private final InputStream stream;

    InputItem(InputStream stream) {
        this.stream = stream;
    }

    InputStream getStream() {
        return stream;
    }
}
