package RenleZo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Where a task writes its rows. A table row (one with a TableType) is also kept in the session's cache as that table's options.
public class RowWriter {
    final Session session;
    /**
     * The row being built; insertion order is the column order.
     */
    private Map<String, String> row = new LinkedHashMap<>();
    public final List<Map<String, String>> rows = new ArrayList<>();

    public RowWriter(Session session) {
        this.session = session;
    }

    void put(String name, String value) {
        row.put(name, value);
    }

    void setValue(String name, String value) {
        put(name, value);
    }

    // Writes the row and keeps its values for the next one.
    @SuppressWarnings("unchecked")
    void commitRow() {
        // A copy is written, so later puts do not change written rows; the values carry into the
        // next row unless clear is called.
        Map<String, String> written = new LinkedHashMap<>(row);
        rows.add(written);
        // A table row is cached under the key of its TableName; a later row with the same key
        // replaces it.
        if (written.get("TableType") != null)
            ((Map<String, Map<String, String>>) session.getCache().computeIfAbsent("tables", k -> new HashMap<>()))
                    .put(StringUtils.toKey(written.get("TableName")), written);
    }

    // Writes the row and starts an empty one.
    void endRow() {
        commitRow();
        clear();
    }

    // Starts an empty row without writing one.
    void clear() {
        row = new LinkedHashMap<>();
    }

    // Runs the REST request that the settings describe and answers its rows as items.
    List<PropertyBag> execute(Session session, Map<String, String> settings) throws ServiceException {
        List<PropertyBag> items = new ArrayList<>();
        // A new client on each call, so no client parameters beyond these settings are sent.
        for (XmlElement row : new RestClient(session).request(settings)) {
            PropertyStore store = new PropertyStore();
            row.getValues().forEach(store::setValue);
            items.add(new PropertyBagAdapter(store));
        }
        return items;
    }
}
