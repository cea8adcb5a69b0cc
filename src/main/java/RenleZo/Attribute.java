package RenleZo;

// An attribute of a script element.
public class Attribute {
    /**
     * Both fields are set once; neither is checked for null.
     */
    private final String name, value;

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
