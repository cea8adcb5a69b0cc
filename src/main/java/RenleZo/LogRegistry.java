package RenleZo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

// The log files of services, by path: each line written is appended.
class LogRegistry {
    private final String path;

    private LogRegistry(String path) {
        this.path = path;
    }

    static LogRegistry forFile(String path) {
        return new LogRegistry(path);
    }

    /**
     * Synchronized so that lines from one registry do not interleave. The file is opened and
     * closed for every line, and two registries on one path do not share this lock.
     */
    synchronized void write(int level, String text) {
        try {
            // Each line has the form "[level] text", for example "[2] GET ...".
            Files.writeString(Paths.get(path), "[" + level + "] " + text + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, so a logging call can throw.
            throw new IllegalStateException("Could not write the log file " + path + ".", e);
        }
    }
}
