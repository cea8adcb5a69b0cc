package RenleZo;

// The rows a ResponseHandler read from a reply.
class ParseResult {
    final XmlElement[] rows;

    /**
     * Called with no rows, rows is an empty array.
     */
    ParseResult(XmlElement... rows) {
        this.rows = rows;
    }
}
