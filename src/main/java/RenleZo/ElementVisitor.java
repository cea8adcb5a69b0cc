package RenleZo;

// Walks script elements: the position reached, each element entered and left, and a failure within one.
public interface ElementVisitor {
    void setPosition(int position);

    void enter(ElementNode node);

    void exit(ElementNode node);

    void fail(ElementNode node, StackException error);
}
