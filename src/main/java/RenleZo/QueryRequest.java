package RenleZo;

import java.util.Map;

// POST {url}/sl/v1/queries of the objects, filter and sorts that a filter builder chose; the reply's id names the query.
class QueryRequest extends RestRequest {
    final BiQueryFilterBuilder filter;

    QueryRequest(BiQueryFilterBuilder filter) {
        super("POST", "{url}/sl/v1/queries", "/success");
        this.filter = filter;
    }

    @Override
    String resolve(Map<String, String> params) {
        // The body is built when the request resolves, so it follows the filter builder as it
        // stands at send time.
        SelectDefinition select = new SelectDefinition(params.get("universeid"));
        select.filter = filter.getFilterPart();
        select.sort = filter.getSortPart();
        body = new CreateQueryRequest(select, filter.getSelectedObjects()).body;
        return super.resolve(params);
    }
}
