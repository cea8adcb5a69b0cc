package RenleZo;

/**
 * Holds only the name passed to MetadataInfo.
 */
public class ProcedureInfo extends MetadataInfo {
    public ProcedureInfo(String name) {
        super(name);
    }
}
