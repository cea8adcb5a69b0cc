package RenleZo;

// Where a data source reads its configuration.
interface PropertySource {
    String getProperty(String name);
}
