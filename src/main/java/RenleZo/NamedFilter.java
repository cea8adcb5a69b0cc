package RenleZo;

// A filter known by its name, on a target.
class NamedFilter extends QueryFilter {
    /**
     * Both the name and the target are set once, at construction.
     */
    final String name;
    private final FilterTarget target;

    NamedFilter(String name, FilterTarget target) {
        this.name = name;
        this.target = target;
    }

    FilterTarget getTarget() {
        return target;
    }
}
