package RenleZo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// An attribute value of a script element: its text, where [scope.attr] or [attr] stands for that value.
// Statement parts (Condition, ...) are expressions too.
public class Expression {
    /**
     * References do not nest: in "[a[b]]" only "[b]" matches.
     */
    private static final Pattern REFERENCE = Pattern.compile("\\[([^\\[\\]]+)\\]");
    final String text;
    final RequestInfo element;

    public Expression(String text, RequestInfo element) {
        this.text = text;
        this.element = element;
    }

    public String evaluate(ExecutionContext context) throws StackException {
        Matcher m = REFERENCE.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String ref = m.group(1);
            int dot = ref.indexOf('.');
            // The name splits at the first dot, so "s.a.b" reads "a.b" from scope s. An unknown
            // scope name throws StackException.
            PropertyBag scope = dot < 0 ? context.getCurrentScope() : context.getScope(ref.substring(0, dot));
            String value = scope == null ? null : scope.getValue(ref.substring(dot + 1));
            // quoteReplacement keeps '$' and '\' in values literal. A missing value or a missing
            // current scope gives "". For example, "Hi [user.name]" with name=Ann gives "Hi Ann".
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
        }
        return m.appendTail(sb).toString();
    }

    @Override
    public String toString() {
        return text;
    }
}
