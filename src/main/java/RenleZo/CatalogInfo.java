package RenleZo;

/**
 * Adds nothing to MetadataInfo but its type; only a name is given.
 */
public class CatalogInfo extends MetadataInfo {
    public CatalogInfo(String name) {
        super(name);
    }
}
