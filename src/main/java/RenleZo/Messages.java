package RenleZo;

import java.text.MessageFormat;

final class Messages {
    private Messages() {
    }

    // Replaces {0}, {1}, ... with the arguments.
    static String format(String pattern, Object[] args) {
        // MessageFormat rules apply: a single quote escapes, so write '' for one quote.
        return MessageFormat.format(pattern, args);
    }
}
