package RenleZo;

final class CountUtils {
    private CountUtils() {
    }

    // The count that a next-page token carries (its last run of digits); its position goes to at[0].
    static int parseCount(String token, int[] at) {
        // A null token becomes "null", which has no digits.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+").matcher(String.valueOf(token));
        int count = 0;
        while (m.find()) {
            count = Integer.parseInt(m.group());
            at[0] = m.start();
        }
        // With no digits the result is 0 and at[0] is left unchanged. For example,
        // "page=2&skip=40" gives 40 with at[0] = 12.
        return count;
    }
}
