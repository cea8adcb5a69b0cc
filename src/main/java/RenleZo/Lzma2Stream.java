package RenleZo;

import java.io.InputStream;
import org.tukaani.xz.LZMA2InputStream;

// Raw LZMA2 decoding, handed on to org.tukaani:xz.
class Lzma2Stream extends LZMA2InputStream {
    Lzma2Stream(InputStream in, int dictSize) {
        super(in, dictSize);
    }
}
