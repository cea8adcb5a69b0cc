package RenleZo;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

final class FileUtil {
    static final int CREATE_NEW = 1, OVERWRITE = 2;

    private FileUtil() {
    }

    // Writes the text to the file: mode 2 overwrites it, 1 fails when it exists; append adds to it.
    static void writeFile(FileOptions options, String text, String path, int mode, boolean append) throws ServiceException {
        Charset charset = options.charset == null ? StandardCharsets.UTF_8 : Charset.forName(options.charset);
        try {
            Files.createDirectories(Paths.get(path).toAbsolutePath().getParent());
            StandardOpenOption open = append ? StandardOpenOption.APPEND : mode == CREATE_NEW ? StandardOpenOption.CREATE_NEW : StandardOpenOption.TRUNCATE_EXISTING;
            Files.writeString(Paths.get(path), (options.byteOrderMark ? "\uFEFF" : "") + text, charset, StandardOpenOption.CREATE, StandardOpenOption.WRITE, open);
        } catch (IOException e) {
            throw new ServiceException("500", "Could not write the file " + path + ": " + e.getMessage());
        }
    }
}
