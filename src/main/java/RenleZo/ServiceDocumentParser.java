package RenleZo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.w3c.dom.Element;

// Reads a service document, Atom (OData 2/3) or JSON (OData 4), and on finish() writes each entity set
// to the config's output: its name and its address under the base URL. In feed mode the feed is the one set.
class ServiceDocumentParser extends DocumentParser {
    String baseUrl;
    private boolean enabled, feedMode;
    /**
     * Kept in document order; a repeated name keeps its first place and its last address.
     */
    private final Map<String, String> sets = new LinkedHashMap<>();

    ServiceDocumentParser(ServiceConfig config) {
        super(config);
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void setFeedMode(boolean feedMode) {
        this.feedMode = feedMode;
    }

    @Override
    public ParseResult parse(ResponseInput input) throws Exception {
        // A disabled parser reads nothing and adds no sets.
        if (!enabled)
            return new ParseResult();
        String body = input.body.trim();
        // JSON is told by a leading "{" after trimming; anything else is read as XML.
        if (body.startsWith("{")) {
            // each entry's members in any order; an entry without a kind is an entity set
            Matcher entry = Pattern.compile("\\{([^{}]*)\\}").matcher(body);
            while (entry.find()) {
                String name = member(entry.group(1), "name"), url = member(entry.group(1), "url"), kind = member(entry.group(1), "kind");
                if (name != null && url != null && (kind == null || kind.equals("EntitySet")))
                    sets.put(name, url);
            }
        } else if (feedMode) {
            Element feed = xml(body);
            // The first title names the one set; a feed with no title throws. Its empty address
            // becomes baseUrl itself in finish.
            sets.put(elements(feed, "title").get(0).getTextContent(), "");
        } else {
            for (Element collection : elements(xml(body), "collection")) {
                // A collection with no title is named by its href.
                String title = elements(collection, "title").isEmpty() ? collection.getAttribute("href") : elements(collection, "title").get(0).getTextContent();
                sets.put(title, collection.getAttribute("href"));
            }
        }
        return new ParseResult();
    }

    private static String member(String object, String name) {
        // Only string members are read; the first occurrence in the object wins.
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(object);
        return m.find() ? m.group(1) : null;
    }

    void finish() {
        // Sets gather over every parse call; finish writes them all.
        sets.forEach((name, href) -> {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("name", name);
            // An address starting with "http" stays as is; any other is joined to baseUrl with no
            // separator: base "svc/" and href "Orders" give "svc/Orders".
            row.put("url", href.startsWith("http") ? href : baseUrl + href);
            output(row);
        });
    }
}
