package RenleZo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// Reads the rows of a query's data service ({url}/sl/v1/queries/{id}/data.svc): every entry of every flow.
class DataRequestTask {
    private final ArrayList<DataRow> rows = new ArrayList<>();
    private boolean complete;

    // the connection's settings; the data service needs none of them
    DataRequestTask(Map<String, String> settings) {
    }

    void run(RestClient client, Map<String, String> params) throws ServiceException {
        String url = params.get("url");
        Map<String, String> none = new HashMap<>();
        // Each collection listed at url is a flow, and its href is appended to url to read its
        // entries.
        for (XmlElement flow : RestClient.rows(client.send("GET", url, null, params), "//collection", none)) {
            for (XmlElement entry : RestClient.rows(client.send("GET", url + "/" + flow.get("href"), null, params), "/feed/entry", none)) {
                DataRow row = new DataRow();
                // Only content_properties_* fields become columns, without the prefix:
                // content_properties_Year becomes Year.
                for (String name : entry.findNames("content_properties_*"))
                    row.put(name.substring("content_properties_".length()), entry.get(name));
                rows.add(row);
            }
        }
    }

    void complete() {
        complete = true;
    }

    ArrayList<DataRow> getRows() {
        // Until complete() is called, callers get a new empty list. After that they get the live
        // list.
        return complete ? rows : new ArrayList<>();
    }
}
