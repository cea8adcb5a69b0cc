package RenleZo;

// A script element that a visitor walks.
public interface ElementNode {
    void accept(ElementVisitor visitor) throws StackException;
}
