package RenleZo;

// Where a data source reads its configuration.
public interface PropertySource {
    /**
     * The value of a named configuration setting of a data source.
     */
    String getProperty(String name);
}
