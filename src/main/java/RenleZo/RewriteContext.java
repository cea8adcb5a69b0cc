package RenleZo;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

// The statement being rewritten and the items found in each of its clauses.
public class RewriteContext {
    private final SqlStatement statement;
    private final Map<ClauseType, List> items = new EnumMap<>(ClauseType.class);

    public RewriteContext(SqlStatement statement) {
        this.statement = statement;
    }

    SqlStatement getStatement() {
        return statement;
    }

    List getItems(ClauseType clause) {
        // Each clause gets one list, made on first use; later calls return that same list, so
        // items added to it are kept.
        return items.computeIfAbsent(clause, c -> new ArrayList());
    }
}
