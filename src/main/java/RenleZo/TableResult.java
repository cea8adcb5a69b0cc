package RenleZo;

import java.util.List;
import java.util.Map;

// The rows a query answers, a page at a time; the page listener hears of each next page.
public class TableResult {
    public final List<Map<String, String>> rows;
    PageListener pageListener;

    public TableResult(List<Map<String, String>> rows) {
        // Keeps the caller's list itself, so later changes to it show in rows.
        this.rows = rows;
    }

    void setPageListener(PageListener listener) {
        pageListener = listener;
    }
}
