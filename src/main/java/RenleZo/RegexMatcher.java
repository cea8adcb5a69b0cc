package RenleZo;

import java.util.regex.Matcher;

// The matcher of a RegexPattern over one input.
class RegexMatcher {
    /**
     * The input is kept alongside the matcher made over it.
     */
    final String input;
    final Matcher matcher;

    RegexMatcher(String input, Matcher matcher) {
        this.input = input;
        this.matcher = matcher;
    }
}
