package RenleZo;

import java.util.HashMap;

// Values kept for a connection's session: query ids, their counts and flows.
class SessionMap extends HashMap<String, Object> {
}
