package RenleZo;

final class WildcardMatcher {
    private WildcardMatcher() {
    }

    // '*' matches any run of characters, '?' any one character.
    static boolean matches(String name, String pattern) {
        return matches(name, 0, pattern, 0);
    }

    private static boolean matches(String name, int n, String pattern, int p) {
        // Once the pattern is used up, there is a match only if the name is used up too.
        if (p == pattern.length())
            return n == name.length();
        char c = pattern.charAt(p);
        // Either * matches nothing here, or it takes one more character and stays. For example,
        // "abc" matches "a*c" and "a?c" but not "a?".
        if (c == '*')
            return matches(name, n, pattern, p + 1) || (n < name.length() && matches(name, n + 1, pattern, p));
        return n < name.length() && (c == '?' || c == name.charAt(n)) && matches(name, n + 1, pattern, p + 1);
    }
}
