package RenleZo;

public class ColumnSelection extends MetadataInfo {
    /**
     * Adds nothing to MetadataInfo but its type and name.
     */
    public ColumnSelection(String name) {
        super(name);
    }
}
