package RenleZo;

// A source of a select: a table, or a subselect, under its name and alias; joined to another or not.
public class TableSource {
    final SelectStatement subselect;
    final String name, alias;
    /**
     * False until something sets it.
     */
    boolean join;

    public TableSource(SelectStatement subselect, String name, String alias) {
        this.subselect = subselect;
        this.name = name;
        this.alias = alias;
    }

    String getName() {
        return name;
    }

    String getAlias() {
        return alias;
    }

    boolean isJoin() {
        return join;
    }

    @Override
    public String toString() {
        // A subselect takes precedence over the name: name t with alias x gives "t AS x".
        return (subselect != null ? "(" + subselect + ")" : name) + (alias != null ? " AS " + alias : "");
    }
}
