package RenleZo;

// Named values, read by name or by a wildcard on names.
public interface PropertyBag {
    String getValue(String name);

    String[] getNames(String pattern);
}
