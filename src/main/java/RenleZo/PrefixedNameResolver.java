package RenleZo;

import java.util.List;

// The names one element goes by: its plain name and its rsb:, api: and arc: prefixed forms (and any other).
class PrefixedNameResolver {
    private final List<String> names;

    PrefixedNameResolver(String... names) {
        // At least one name is needed, since resolve falls back to the first. List.of rejects null
        // names.
        this.names = List.of(names);
    }

    // The element's own name when it is one of these, else the plain name.
    String resolve(RequestInfo element) {
        // Matching ignores case but returns the element's own spelling, such as RSB:Call.
        for (String name : names)
            if (name.equalsIgnoreCase(element.name))
                return element.name;
        return names.get(0);
    }

    String resolveName(RequestInfo element) {
        return resolve(element);
    }

    // The element name with the prefix of a sibling name: qualifyName("rsb:last", "call") is "rsb:call".
    static String qualifyName(String sibling, String name) {
        int colon = sibling.indexOf(':');
        return colon < 0 ? name : sibling.substring(0, colon + 1) + name;
    }
}
