package RenleZo;

/**
 * Holds only the name passed to MetadataInfo and adds no fields.
 */
public class ForeignKeyInfo extends MetadataInfo {
    public ForeignKeyInfo(String name) {
        super(name);
    }
}
