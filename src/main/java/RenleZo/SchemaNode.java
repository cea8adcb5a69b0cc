package RenleZo;

/**
 * A schema tree node holding only the name given to MetadataInfo.
 */
public class SchemaNode extends MetadataInfo {
    public SchemaNode(String name) {
        super(name);
    }
}
