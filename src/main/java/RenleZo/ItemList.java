package RenleZo;

import java.util.ArrayList;

// The items of a clause of a statement.
public class ItemList<T> extends ArrayList<T> {
}
