package RenleZo;

// How FileUtil writes a file: its charset (null for UTF-8) and whether a byte-order mark comes first.
class FileOptions {
    final String charset;
    final boolean byteOrderMark;

    FileOptions(String charset, boolean byteOrderMark) {
        this.charset = charset;
        this.byteOrderMark = byteOrderMark;
    }
}
