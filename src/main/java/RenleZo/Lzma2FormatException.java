package RenleZo;

import java.io.IOException;

class Lzma2FormatException extends IOException {
    Lzma2FormatException(String message) {
        super(message);
    }
}
