package RenleZo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The state of a running script: its named scopes and the current one, the actions being run,
// where it stands and the errors reported.
public class ExecutionContext {
    private final Map<String, PropertyBag> scopes = new HashMap<>();
    private PropertyBag current;
    final Deque<Action> running = new ArrayDeque<>();
    String location;
    final List<String> errors = new ArrayList<>();

    // Adds a named scope; the last added is the current one.
    public void addScope(String name, PropertyBag scope) {
        // Adding a name again replaces its earlier scope. The scope just added becomes current
        // either way.
        scopes.put(name, scope);
        current = scope;
    }

    PropertyBag getScope(String name) throws StackException {
        PropertyBag scope = scopes.get(name);
        if (scope == null)
            throw new StackException("script", "There is no scope named " + name + ".", location);
        return scope;
    }

    PropertyBag getCurrentScope() {
        // This is null until a scope is added.
        return current;
    }

    void setLocation(String location) {
        this.location = location;
    }

    void push(Action action) {
        running.push(action);
    }

    void pop(Action action) {
        // remove() drops the first occurrence wherever it sits, so an action that ends out of
        // order is still removed.
        running.remove(action);
    }

    void reportError(Action action, StackException error) {
        // Location is a prefix when set, e.g. "step 2: " followed by the message.
        errors.add((location == null ? "" : location + ": ") + error.getMessage());
    }
}
