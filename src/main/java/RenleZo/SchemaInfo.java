package RenleZo;

/**
 * Schema metadata holding only the name given to MetadataInfo.
 */
public class SchemaInfo extends MetadataInfo {
    public SchemaInfo(String name) {
        super(name);
    }
}
