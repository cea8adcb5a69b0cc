package RenleZo;

// The metadata a data provider answers: catalogs, schemas, procedures and their parameters, indexes and keys,
// the nodes of its schema tree, and the columns of a node. Each holds the name of what it describes.
public class MetadataInfo {
    /**
     * Set once at construction.
     */
    public final String name;

    public MetadataInfo(String name) {
        this.name = name;
    }
}
