package RenleZo;

// Writes a statement as XML.
class StatementSerializer {
    private final StringBuilder xml = new StringBuilder();

    static StatementSerializer newInstance() {
        return new StatementSerializer();
    }

    /**
     * Each call appends another select element, so writing two statements with one instance gives
     * two roots in one string.
     */
    void write(SqlStatement statement) {
        xml.append("<select><table name=\"").append(StringUtils.encodeString(statement.tableName)).append("\"/>");
        for (String column : statement.columns)
            xml.append("<column name=\"").append(StringUtils.encodeString(column)).append("\"/>");
        xml.append("</select>");
    }

    String getXml() {
        return xml.toString();
    }
}
