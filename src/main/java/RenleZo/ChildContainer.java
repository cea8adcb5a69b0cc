package RenleZo;

// An action told of each child element as the script is built.
public interface ChildContainer {
    /**
     * Implementations receive each child element as a RequestInfo and keep what they need.
     */
    void addChild(RequestInfo child);
}
