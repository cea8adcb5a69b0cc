package RenleZo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// A column's attributes and annotations, as a service describes it.
class ColumnDefinition {
    /**
     * attributes can only be filled in place; annotations may be replaced as a whole.
     */
    final HashMap<String, String> attributes = new HashMap<>();
    List<TermAnnotation> annotations = new ArrayList<>();
}
