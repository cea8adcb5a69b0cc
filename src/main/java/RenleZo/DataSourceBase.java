package RenleZo;

import java.util.EnumMap;
import java.util.Map;

// The base of data sources: their configuration, the calls made by type, and the retries a call may use:
// Retries (default 3) reconnections, renewed when a call begins.
abstract class DataSourceBase {
    private final PropertySource config;
    final Map<CallType, Integer> calls = new EnumMap<>(CallType.class);
    int retriesLeft, reconnects, tokenRefreshes;

    DataSourceBase(PropertySource config) {
        this.config = config;
        // A new source starts with a full retry budget.
        beginCall();
    }

    String getProperty(String name) {
        return config.getProperty(name);
    }

    void recordCall(CallType type) {
        // A call type not seen before starts at 1.
        calls.merge(type, 1, Integer::sum);
    }

    void beginCall() {
        // This resets the budget once per call, not once per retry.
        retriesLeft = StringUtils.parseInt(getProperty("Retries"), 3);
    }

    int getRetries() {
        return retriesLeft;
    }

    // Reconnects for another try, using up one retry.
    void reconnect() {
        // This does not check for zero, so callers consult getRetries() before reconnecting.
        retriesLeft--;
        reconnects++;
        // Each reconnect also counts as a token refresh.
        refreshToken();
    }

    void refreshToken() {
        tokenRefreshes++;
    }
}
