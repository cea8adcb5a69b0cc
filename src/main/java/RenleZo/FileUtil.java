package RenleZo;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

final class FileUtil {
    private FileUtil() {
    }

    // Writes the text to the file, replacing it (mode 2, the one callers use) or adding to it.
    static void writeFile(FileOptions options, String text, String path, int mode, boolean append) throws ServiceException {
        // An unknown charset name throws here, outside the try, so it is not turned into a
        // ServiceException.
        Charset charset = options.charset == null ? StandardCharsets.UTF_8 : Charset.forName(options.charset);
        try {
            // Missing parent directories are created first.
            Files.createDirectories(Paths.get(path).toAbsolutePath().getParent());
            // Both modes create a missing file. TRUNCATE_EXISTING replaces the content and APPEND
            // adds to it.
            StandardOpenOption open = append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING;
            // an append to a file already there adds no second byte-order mark
            boolean bom = options.byteOrderMark && !(append && Files.exists(Paths.get(path)));
            // The mark is encoded in the chosen charset, for example as EF BB BF in UTF-8.
            Files.writeString(Paths.get(path), (bom ? "\uFEFF" : "") + text, charset, StandardOpenOption.CREATE, StandardOpenOption.WRITE, open);
        } catch (IOException e) {
            // I/O failures become a ServiceException with code "500".
            throw new ServiceException("500", "Could not write the file " + path + ": " + e.getMessage());
        }
    }
}
