package RenleZo;

// The enum element of a script: a call over each value of a list.
class EnumElement extends CallElement {
    /**
     * All behaviour comes from CallElement.
     */
    EnumElement(RequestInfo element) {
        super(element);
    }
}
