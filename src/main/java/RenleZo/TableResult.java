package RenleZo;

import java.util.List;
import java.util.Map;

// The rows a query answers, a page at a time; the page listener hears of each next page.
class TableResult {
    final List<Map<String, String>> rows;
    PageListener pageListener;

    TableResult(List<Map<String, String>> rows) {
        this.rows = rows;
    }

    void setPageListener(PageListener listener) {
        pageListener = listener;
    }
}
