package RenleZo;

/**
 * Holds only the name passed to MetadataInfo.
 */
public class IndexInfo extends MetadataInfo {
    public IndexInfo(String name) {
        super(name);
    }
}
