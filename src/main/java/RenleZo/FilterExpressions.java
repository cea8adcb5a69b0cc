package RenleZo;

import java.util.ArrayList;

// The parts of a parsed query that a filter builder reads; a caller builds them.
// A condition of a WHERE clause.
abstract class FilterExpression {
}

enum LogicalOperator {
    And, Or
}

class LogicalExpression extends FilterExpression {
    private final FilterExpression left, right;
    private final LogicalOperator operator;

    LogicalExpression(FilterExpression left, LogicalOperator operator, FilterExpression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    FilterExpression getLeft() {
        return left;
    }

    LogicalOperator getOperator() {
        return operator;
    }

    FilterExpression getRight() {
        return right;
    }
}

class NotExpression extends FilterExpression {
    private final FilterExpression operand;

    NotExpression(FilterExpression operand) {
        this.operand = operand;
    }

    FilterExpression getOperand() {
        return operand;
    }
}

// left operator right: the left a column, the right a column, a value, a list of values, or nothing (IS NULL).
class ComparisonExpression extends FilterExpression {
    private final QueryExpression left;
    private final String operator;
    private final Object right;

    ComparisonExpression(QueryExpression left, String operator, Object right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    QueryExpression getLeft() {
        return left;
    }

    String getOperator() {
        return operator;
    }

    Object getRight() {
        return right;
    }
}

// A column named in a query.
class ColumnExpression extends QueryExpression {
    ColumnExpression(String name) {
        super(name);
    }
}

// The * of a select list.
class AllColumnsExpression extends ColumnExpression {
    AllColumnsExpression() {
        super("*");
    }
}

class ExpressionList<T> extends ArrayList<T> {
}

enum QueryClause {
    Select, Where, OrderBy
}

// What a builder notes of a query it could not turn into the API's form.
class QueryNote {
    final QueryClause clause;

    QueryNote(QueryClause clause) {
        this.clause = clause;
    }
}

class UnsupportedNote extends QueryNote {
    final FilterExpression expression;

    UnsupportedNote(FilterExpression expression, QueryClause clause) {
        super(clause);
        this.expression = expression;
    }
}

enum SortDirection {
    Asc, Desc
}

class SortColumn {
    private final String columnName;
    private final SortDirection direction;

    SortColumn(String columnName, SortDirection direction) {
        this.columnName = columnName;
        this.direction = direction;
    }

    String getColumnName() {
        return columnName;
    }

    SortDirection getDirection() {
        return direction;
    }
}

// One side of a comparison: its column (and the column's name as value), or its value or values.
class FilterOperand {
    ColumnInfo column;
    String value;
    java.util.List<String> values;

    ColumnInfo getColumn() {
        return column;
    }

    String getValue() {
        return value;
    }

    java.util.List<String> getValues() {
        return values;
    }
}
