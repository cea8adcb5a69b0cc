package RenleZo;

import java.util.ArrayList;

/**
 * A typed ArrayList with no added behaviour.
 */
class ExpressionList<T> extends ArrayList<T> {
}
