package RenleZo;

// Names of connection properties that name other properties.
final class ConnectionKeys {
    // the property that holds the name QueryPassthrough goes by
    static final String QueryPassthroughAlternativeName = "QueryPassthroughAlternativeName";
    /**
     * The property that holds the culture name.
     */
    static final String CultureName = "CultureName";

    /**
     * This class holds constants only.
     */
    private ConnectionKeys() {
    }
}
