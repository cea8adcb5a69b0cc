package RenleZo;

import org.w3c.dom.Element;

// Reads the metadata of one entity set from its Atom feed: the set named by the feed's address,
// its properties and their types from the first entry, the key from the entry's id.
class FeedMetadataParser extends DocumentParser {
    private final MetadataResult result = new MetadataResult();

    FeedMetadataParser(ServiceConfig config) {
        super(config);
    }

    @Override
    public ParseResult parse(ResponseInput input) throws Exception {
        // The query, fragment and trailing slashes go before the last segment is taken:
        // ".../svc/Orders/?$top=1" gives "Orders".
        String set = url.replaceAll("[?#].*", "").replaceAll("/+$", "");
        set = set.substring(set.lastIndexOf('/') + 1);
        result.entitySets.put(set, set);
        for (Element entry : elements(xml(input.body), "entry")) {
            for (Element properties : elements(entry, "properties"))
                for (org.w3c.dom.Node p = properties.getFirstChild(); p != null; p = p.getNextSibling())
                    if (p instanceof Element) {
                        String type = ((Element) p).getAttributeNS("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata", "type");
                        // A property without m:type is taken as Edm.String.
                        type = type.isEmpty() ? "Edm.String" : type;
                        result.addProperty(set, p.getLocalName(), type);
                    }
            // An entry without an id gives "", which yields no key.
            String id = elements(entry, "id").isEmpty() ? "" : elements(entry, "id").get(0).getTextContent();
            java.util.List<String> keys = result.keys.computeIfAbsent(set, s -> new java.util.ArrayList<>());
            // a composite key names its parts: (Name=value,...)
            java.util.regex.Matcher named = java.util.regex.Pattern.compile("[(,]\\s*(\\w+)\\s*=").matcher(id);
            while (named.find())
                keys.add(named.group(1));
            // For a single unnamed key, its value (quotes dropped) is matched against property
            // values. For example, id ".../Orders(10248)" with OrderID 10248 makes OrderID the
            // key. Every property with that value becomes a key.
            java.util.regex.Matcher key = java.util.regex.Pattern.compile("\\((?:'?)([^)']*)").matcher(id);
            if (keys.isEmpty() && key.find())
                for (String name : result.properties.getOrDefault(set, java.util.Map.of()).keySet())
                    if (elements(entry, name).stream().anyMatch(e -> e.getTextContent().equals(key.group(1))))
                        keys.add(name);
            // Only the first entry is read.
            break;
        }
        // The metadata is read through getResult(), not from this result.
        return new ParseResult();
    }

    void finish() {
    }

    MetadataResult getResult() {
        return result;
    }
}
