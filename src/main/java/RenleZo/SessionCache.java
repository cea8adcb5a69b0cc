package RenleZo;

import java.util.HashMap;

// What a session caches, for as long as its state lives.
public class SessionCache extends HashMap<String, Object> {
    /**
     * Set once, when the cache is created; the state this cache belongs to.
     */
    final SessionState state;

    public SessionCache(SessionState state) {
        this.state = state;
    }
}
