package RenleZo;

import java.util.ArrayList;

// Runs a statement's filter: a query of its columns on the universe of its table, then its rows.
class QueryHandler {
    TaskFilter filter;
    ArrayList<DataRow> rows = new ArrayList<>();

    void setFilter(TaskFilter filter) {
        this.filter = filter;
    }

    void execute(RestConnector connector) throws StackException {
        // setFilter must be called before execute.
        String universeId = filter.getOption("other:universeid");
        UniverseDefinition universe = connector.buildTable(universeId);
        SelectDefinition select = new SelectDefinition(universeId);
        // Replaces any rows from an earlier execute.
        rows = connector.fetchRows(connector.createSchema(select, filter.columns(universe)));
    }
}
