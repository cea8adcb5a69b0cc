package RenleZo;

import java.util.Hashtable;

// A condition within a scope, optionally under a base name and its flag.
class ScopedFilter extends QueryFilter {
    private final Condition condition;
    private final String scope;
    /**
     * The table is kept as given, not copied, so later changes by the caller show here.
     */
    private final Hashtable attributes;
    final String name;
    final boolean flag;

    /**
     * A null name means the filter has no base; flag matters only with a base.
     */
    ScopedFilter(Condition condition, String name, String scope, boolean flag, Hashtable attributes) {
        this.condition = condition;
        this.name = name;
        this.scope = scope;
        this.flag = flag;
        this.attributes = attributes;
    }

    ScopedFilter(Condition condition, String scope, Hashtable attributes) {
        // Without a base: name null and flag false.
        this(condition, null, scope, false, attributes);
    }

    Condition getCondition() {
        return condition;
    }

    String getScope() {
        return scope;
    }

    Hashtable getAttributes() {
        return attributes;
    }

    boolean hasBase() {
        return name != null;
    }
}
