package RenleZo;

import java.util.HashMap;

// The values kept per connection beside its Session: the logon token, tokenexpired.
final class ConnectionState {
    private ConnectionState() {
    }

    /**
     * The values live on the client's session, so clients holding the same Session share them.
     */
    static HashMap<String, Object> getCache(RestClient client) {
        return client.session.state;
    }

    static Object get(RestClient client, String name) {
        // A name never set gives null.
        return getCache(client).get(name);
    }

    static void set(RestClient client, String name, Object value) {
        getCache(client).put(name, value);
    }
}
