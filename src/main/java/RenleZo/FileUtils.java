package RenleZo;

import java.nio.file.Files;
import java.nio.file.Paths;

final class FileUtils {
    private FileUtils() {
    }

    static boolean isValidPath(String path) {
        // This is true only for an existing directory. An ordinary file gives false.
        return Files.isDirectory(Paths.get(path));
    }

    // The extended attributes as "name=value" pairs joined by ";".
    static String getExtendedInfo(FileVisitor file) {
        StringBuilder sb = new StringBuilder();
        // For example, {a=1, b=2} gives "a=1;b=2". A ';' or '=' inside a name or value will not
        // read back the same.
        file.extended.forEach((name, value) -> sb.append(sb.length() == 0 ? "" : ";").append(name).append('=').append(value));
        return sb.toString();
    }

    static void setExtendedInfo(FileVisitor file, String info) {
        // All earlier attributes are dropped. Pairs without '=' are skipped, nothing is trimmed,
        // and the value starts after the first '='.
        file.extended.clear();
        for (String pair : info.split(";"))
            if (pair.contains("="))
                file.extended.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
    }
}
