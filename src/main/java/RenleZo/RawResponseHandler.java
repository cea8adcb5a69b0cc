package RenleZo;

import java.util.ArrayList;
import java.util.List;

// Reads a reply whole, as the field "response" of one row; its field handlers then take the fields they name.
class RawResponseHandler extends ResponseHandler {
    final boolean raw;
    private final List<HandlerEntry> entries = new ArrayList<>();
    private ParseResult last;

    RawResponseHandler(boolean raw) {
        this.raw = raw;
    }

    @Override
    public ParseResult parse(ResponseInput input) throws Exception {
        XmlElement row = new XmlElement();
        row.set("response", input.body);
        // Kept for execute, which reads the rows of the last parse.
        return last = new ParseResult(row);
    }

    @Override
    public void set(String name, FieldHandler handler) {
        // Adds rather than replaces, so a name set twice gets both handlers.
        add(new HandlerEntry(name, handler));
    }

    @Override
    public void add(HandlerEntry entry) {
        entries.add(entry);
    }

    @Override
    public void execute() throws Exception {
        for (XmlElement row : last.rows)
            for (HandlerEntry entry : entries)
                entry.handler.handle(entry.name, row.get(entry.name));
    }
}
