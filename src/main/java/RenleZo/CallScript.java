package RenleZo;

// The script a call runs, by name.
public class CallScript {
    final String name;

    /**
     * Holds nothing but the name, which is not checked.
     */
    public CallScript(String name) {
        this.name = name;
    }
}
