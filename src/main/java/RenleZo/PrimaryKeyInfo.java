package RenleZo;

/**
 * Holds only the name passed to MetadataInfo.
 */
public class PrimaryKeyInfo extends MetadataInfo {
    public PrimaryKeyInfo(String name) {
        super(name);
    }
}
