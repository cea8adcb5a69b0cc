package RenleZo;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;

// One accepted connection of a BaseServer, kept under its handle, and its own config strings.
class ServerSession {
    final Socket socket;
    final String handle;
    /**
     * The state is tied to this connection.
     */
    final SessionState state = new SessionState(this);
    private final Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    ServerSession(Socket socket, String handle) {
        this.socket = socket;
        this.handle = handle;
    }

    // "Name" answers a setting of this connection, "Name=Value" sets it.
    String config(String config) {
        ConfigRequest request = new ConfigRequest(config);
        // Names ignore case; an unknown name reads as "".
        if (request.isGet())
            return settings.getOrDefault(request.getName(), "");
        // A setting replaces any earlier value of that name.
        settings.put(request.getName(), request.getValue());
        return "";
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignore) {
            // already closed
        }
    }
}
