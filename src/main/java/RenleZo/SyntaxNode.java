package RenleZo;

import java.util.Arrays;
import java.util.List;

// A node of a parsed document and the principals its access list allows.
class SyntaxNode {
    final String name;
    final List<String> allowed;

    SyntaxNode(String name, String... allowed) {
        this.name = name;
        // Fixed size and backed by the array: add and remove throw UnsupportedOperationException.
        this.allowed = Arrays.asList(allowed);
    }
}
