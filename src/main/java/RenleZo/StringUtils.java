package RenleZo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class StringUtils {
    private StringUtils() {
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    static boolean isNumeric(String s) {
        // No sign or decimal point: "-1" and "1.5" are false, while a run of digits longer than
        // any int still is true.
        return !isEmpty(s) && s.chars().allMatch(Character::isDigit);
    }

    static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    static boolean areEqual(String a, String b, boolean caseSensitive) {
        return caseSensitive ? equals(a, b) : equalsIgnoreCase(a, b);
    }

    static boolean contains(String text, String part, boolean ignoreCase) {
        return text != null && part != null && (ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part));
    }

    // true, yes, 1 or false, no, 0; none gives the default, anything else is lenient: false
    static boolean isTrue(String s, boolean defaultValue) {
        // Blanks around the value are ignored, so " Yes " is true; whitespace alone is not empty,
        // so it gives false, not the default.
        return isEmpty(s) ? defaultValue : s.trim().equalsIgnoreCase("true") || s.trim().equals("1") || s.trim().equalsIgnoreCase("yes");
    }

    static boolean parseBoolean(String s, boolean defaultValue) {
        return isTrue(s, defaultValue);
    }

    // As isTrue, but a value that is not a boolean fails.
    static boolean toBoolean(String s, boolean defaultValue) throws StackException {
        // Whitespace alone fails here, since trimming leaves an empty string that no alternative
        // matches.
        if (!isEmpty(s) && !s.trim().matches("(?i)true|false|yes|no|1|0"))
            throw new StackException("500", "'" + s + "' is not a boolean value.", (String) null);
        return isTrue(s, defaultValue);
    }

    static int parseInt(String s, int defaultValue) {
        try {
            // Overflow such as "3000000000" is a NumberFormatException too, so it also gives the
            // default.
            return isEmpty(s) ? defaultValue : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    // As parseInt, but a value that is not a number fails.
    static int toInt(String s, int defaultValue) throws StackException {
        try {
            // Null or empty still gives the default; only text present but not an int, overflow
            // included, fails.
            return isEmpty(s) ? defaultValue : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new StackException("500", "'" + s + "' is not a number.", (String) null);
        }
    }

    static String firstNonNull(String a, String b) {
        return a != null ? a : b;
    }

    static String getSetting(String name, String defaultValue) {
        // A JVM system property, not an environment variable.
        return System.getProperty(name, defaultValue);
    }

    // A parameter name with the characters other than letters, digits, ':', '_', '-' and '.' turned to '_'.
    static String encodeKey(String name) {
        // For example "a b/c" becomes "a_b_c"; each character is replaced on its own, so "a  b"
        // becomes "a__b".
        return name.replaceAll("[^\\p{L}\\p{N}:_.-]", "_");
    }

    static String capitalize(String s) {
        return isEmpty(s) ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    // Replaces {0}, {1}, ... with the arguments, nothing else.
    static String format(String pattern, String... args) {
        // one pass, so an argument's own text is not replaced again
        return Pattern.compile("\\{(\\d{1,9})}").matcher(pattern).replaceAll(m -> java.util.regex.Matcher.quoteReplacement(
                Integer.parseInt(m.group(1)) < args.length ? String.valueOf(args[Integer.parseInt(m.group(1))]) : m.group()));
    }

    static String formatArgs(String pattern, String[] args) {
        return format(pattern, args);
    }

    static String formatMessage(String pattern, boolean quoted, Object[] args) {
        String[] texts = new String[args.length];
        // Each argument becomes its String.valueOf text, so a null becomes "null".
        for (int i = 0; i < args.length; i++)
            texts[i] = String.valueOf(args[i]);
        return format(pattern, texts);
    }

    static String errorMessage(StackException e) {
        return e.getMessage();
    }

    // Splits at each occurrence of a literal separator; empty text gives no parts.
    static String[] split(String s, String separator) {
        // String.split drops trailing empty parts: "a,,b" gives three parts, but "a," gives one.
        return isEmpty(s) ? new String[0] : s.split(Pattern.quote(separator));
    }

    static String join(String separator, List<String> parts) {
        return String.join(separator, parts);
    }

    static Enumeration<String> keys(HashMap<String, String> map) {
        return Collections.enumeration(new ArrayList<>(map.keySet()));
    }

    static List<String> sortedKeys(Map<?, ?> map, boolean ascending) {
        List<String> keys = new ArrayList<>();
        map.keySet().forEach(k -> keys.add(String.valueOf(k)));
        // A null comparator means natural order, which is case-sensitive, so "B" sorts before "a".
        keys.sort(ascending ? null : Collections.reverseOrder());
        return keys;
    }

    // A name made of letters, digits and underscores.
    static String normalizeName(String name) {
        // Runs of other characters collapse to one underscore: "a--b c" becomes "a_b_c".
        return name.trim().replaceAll("[^\\p{L}\\p{N}_]+", "_");
    }

    static String toKey(String name) {
        return name.toLowerCase();
    }

    // The name, or the name with _1, _2, ... when its key is taken.
    static String uniqueName(List<String> keys, String name) {
        String unique = name;
        // keys must hold lower-cased names, since the lookup uses toKey; the suffix goes on the
        // base name, so with "name" and "name_1" taken, "Name" gives "Name_2", never "Name_1_1".
        for (int i = 1; keys.contains(toKey(unique)); i++)
            unique = name + "_" + i;
        return unique;
    }

    static String joinPath(String dir, String file) {
        return java.nio.file.Paths.get(dir, file).toString();
    }

    static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    // The text with the XML special characters escaped.
    static String encodeString(String s) {
        // '&' is replaced first, so the entities added after it are not escaped a second time;
        // null gives "".
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void copyProperties(XmlElement from, XmlElement to, boolean overwrite) {
        for (Map.Entry<String, String> e : from.getValues().entrySet())
            if (overwrite || to.get(e.getKey()) == null)
                to.set(e.getKey(), e.getValue());
    }

    // Whether the error or one of its causes is of that type.
    static boolean causedBy(Throwable error, Class<? extends Throwable> type) {
        for (Throwable t = error; t != null; t = t.getCause())
            if (type.isInstance(t))
                return true;
        return false;
    }

    static String defaultIfNull(String s, String defaultValue) {
        return s == null ? defaultValue : s;
    }

    static int indexOf(String[] items, String item) {
        for (int i = 0; i < items.length; i++)
            if (items[i].equalsIgnoreCase(String.valueOf(item)))
                return i;
        return -1;
    }

    static boolean contains(String[] items, String item, boolean ignoreCase) {
        for (String s : items)
            if (ignoreCase ? s.equalsIgnoreCase(item) : s.equals(item))
                return true;
        return false;
    }

    // The error's code and message.
    static String getErrorText(StackException e) {
        // For example "500: The table t is not known."
        return e.getCode() + ": " + e.getMessage();
    }

    static String getMessage(Exception e) {
        // Falls back to toString, which at least names the exception's class.
        return e.getMessage() == null ? e.toString() : e.getMessage();
    }

    static void copyInputs(XmlElement from, XmlElement to, boolean overwrite) {
        copyProperties(from, to, overwrite);
    }

    static boolean containsText(String text, String part, boolean ignoreCase) {
        return contains(text, part, ignoreCase);
    }

    static String asString(Object value) {
        return value == null ? "" : value.toString();
    }

    static long toLong(String s, long defaultValue) {
        try {
            // Overflow or a non-number gives the default, as in parseInt.
            return isEmpty(s) ? defaultValue : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    static double toDouble(String s, double defaultValue, java.util.Locale locale) {
        try {
            // parse reads the longest number at the start and ignores the rest, so "12abc" gives
            // 12; the locale decides the separators, so "1,5" is 1.5 under a German locale but 15
            // under US English.
            return isEmpty(s) ? defaultValue : java.text.NumberFormat.getInstance(locale).parse(s.trim()).doubleValue();
        } catch (java.text.ParseException e) {
            return defaultValue;
        }
    }

    static String replaceAll(String s, String from, String to) {
        // Replaces literal text; no regular expression is involved.
        return s.replace(from, to);
    }

    // A URL query value: percent-encoded, a space as %20.
    static String encodeValue(String value) {
        // URLEncoder writes a space as '+'; a literal plus is already %2B, so only spaces turn
        // into %20.
        return java.net.URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    // Copies the values of the service config of that name into the element.
    static void applyElement(String name, XmlElement element, boolean overwrite) {
        // An unknown name leaves the element unchanged.
        ServiceConfig config = ServiceConfig.named.get(name);
        if (config != null)
            config.values().forEach((k, v) -> {
                if (overwrite || element.get(k) == null)
                    element.set(k, v);
            });
    }
}
