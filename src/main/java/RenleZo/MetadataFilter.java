package RenleZo;

/**
 * Holds only the name passed to MetadataInfo.
 */
public class MetadataFilter extends MetadataInfo {
    public MetadataFilter(String name) {
        super(name);
    }
}
