package RenleZo;

// A path to an object, as its parts: catalog/schema/table.
class ObjectPath {
    final String[] parts;

    ObjectPath(String path) {
        // split drops trailing empty parts, so "a/b/" gives [a, b]. A null path throws.
        this.parts = path.split("/");
    }
}
