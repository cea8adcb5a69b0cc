package RenleZo;

// A field of a reply and its handler.
class HandlerEntry {
    /**
     * The reply field name that this entry's handler is bound to.
     */
    final String name;
    final FieldHandler handler;

    HandlerEntry(String name, FieldHandler handler) {
        this.name = name;
        this.handler = handler;
    }
}
