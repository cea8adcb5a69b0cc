package RenleZo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

// A procedure call over a RequestContext: parameters from its _input section, objects from its streams
// and its session's connection, and each committed output item written as a line to its output stream.
public class ProcedureExecutor extends ProcedureCall {
    final RequestContext context;

    public ProcedureExecutor(RequestContext context) {
        // No session object is stored; getObject creates the connection when it is first asked
        // for.
        super(null);
        this.context = context;
    }

    @Override
    String getParameter(String name) {
        return context.getSection("_input").getValue(name, false);
    }

    // "connection" is a Session of the call's config string; "stream:name" a stream bound to the call.
    @Override
    Object getObject(String name) {
        if (!name.equalsIgnoreCase("connection"))
            return context.streams.get(name);
        // Created once per session and cached under "connection", so later calls reuse the same
        // Session.
        return context.session.getSessionCache().computeIfAbsent("connection", k -> {
            Session session = new Session();
            session.getProperties().putAll(new ConnectionProperties(context.options.baseConfig).values);
            return session;
        });
    }

    @Override
    void commit() {
        // Taken before super.commit replaces the current map.
        Map<String, String> item = current();
        super.commit();
        if (context.output != null) {
            StringBuilder line = new StringBuilder();
            // The line is name=value pairs joined by ';', for example a=1;b=2.
            item.forEach((name, value) -> line.append(line.length() == 0 ? "" : ";").append(name).append('=').append(value));
            try {
                context.output.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // A write failure is rethrown unchecked after the item has already been committed.
                throw new IllegalStateException(e);
            }
        }
    }
}
