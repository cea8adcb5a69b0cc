package RenleZo;

// A reference to a column of a source by its name, under an alias.
public class ColumnReference extends SelectColumn {
    /**
     * Name and alias go to SelectColumn unchanged and unchecked.
     */
    public ColumnReference(String name, String alias) {
        super(name, alias);
    }
}
