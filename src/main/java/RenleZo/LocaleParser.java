package RenleZo;

import java.util.Locale;

final class LocaleParser {
    private LocaleParser() {
    }

    // A locale from a culture name such as en-US or de_DE; none gives the default locale.
    static Locale parseLocale(String name) throws StackException {
        if (StringUtils.isEmpty(name))
            return Locale.getDefault();
        // Underscores become hyphens, so de_DE parses as de-DE. A tag with no valid language part
        // fails below.
        Locale locale = Locale.forLanguageTag(name.trim().replace('_', '-'));
        if (locale.getLanguage().isEmpty())
            throw new StackException("culture", "The culture " + name + " is not valid.", (String) null);
        return locale;
    }
}
