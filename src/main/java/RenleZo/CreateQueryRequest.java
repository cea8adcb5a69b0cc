package RenleZo;

// POST {url}/sl/v1/queries: a query of the chosen objects of a universe, with its filter and sorts; the reply's id names it.
class CreateQueryRequest extends RestRequest {
    CreateQueryRequest(SelectDefinition select, ColumnInfo[] columns) {
        super("POST", "{url}/sl/v1/queries", "/success");
        StringBuilder xml = new StringBuilder("<query dataSourceType=\"unx\" dataSourceId=\"")
                .append(StringUtils.encodeString(select.universeId)).append("\"><querySpecification version=\"1.0\"><queryData><resultObjects>");
        for (ColumnInfo column : columns)
            xml.append("<resultObject id=\"").append(StringUtils.encodeString(column.getProperty("other:itemid"))).append("\"/>");
        xml.append("</resultObjects>");
        // The filter and sort are appended as they are, so they must already be XML fragments.
        if (select.filter != null)
            xml.append(select.filter);
        if (select.sort != null)
            xml.append(select.sort);
        body = xml.append("</queryData></querySpecification></query>").toString();
    }
}
