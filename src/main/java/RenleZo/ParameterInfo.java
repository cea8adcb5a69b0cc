package RenleZo;

/**
 * Holds only the name passed to MetadataInfo.
 */
public class ParameterInfo extends MetadataInfo {
    public ParameterInfo(String name) {
        super(name);
    }
}
