package RenleZo;

final class ScopeChecks {
    private ScopeChecks() {
    }

    static void checkParent(RequestInfo parent) throws ScopeException {
        // The check raises an error that names no element, as there is none.
        if (parent == null)
            throw new ScopeException("script", "The element must stand within another element.", null);
    }
}
