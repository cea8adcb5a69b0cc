package RenleZo;

// What a named filter applies to, by name.
class FilterTarget {
    final String name;

    FilterTarget(String name) {
        this.name = name;
    }
}
