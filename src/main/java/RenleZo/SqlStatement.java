package RenleZo;

import java.util.ArrayList;
import java.util.List;

// A parsed SQL statement: the table it reads and the columns it names.
public class SqlStatement extends QueryExpression {
    String tableName;
    final List<String> columns = new ArrayList<>();

    public SqlStatement(String tableName, String... columns) {
        super(tableName);
        this.tableName = tableName;
        // Copies the names given; a null name makes List.of throw NullPointerException.
        this.columns.addAll(List.of(columns));
    }
}
