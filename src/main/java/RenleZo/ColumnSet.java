package RenleZo;

public class ColumnSet extends MetadataInfo {
    /**
     * Only a name; everything else comes from MetadataInfo.
     */
    public ColumnSet(String name) {
        super(name);
    }
}
