package RenleZo;

import java.nio.file.Files;
import java.nio.file.Path;

// Runs the connector's metadata jobs against a BI server: java ... RenleZo.BiExample URL [USER PASSWORD]
public class BiExample {
    public static void main(String[] args) throws Exception {
        Session session = new Session();
        session.setValue("Url", args[0]);
        session.setValue("User", args.length > 1 ? args[1] : "admin");
        session.setValue("Password", args.length > 2 ? args[2] : "secret");
        // Each run gets a new temporary directory as Location.
        session.setValue("Location", Files.createTempDirectory("schemas").toString());

        // Logs on once before any task runs, so a bad URL or login fails here first.
        new UniverseQueryService().init(new ConnectionDefinition(session));
        System.out.println("Logged on.");

        ServiceContext views = new ServiceContext(session, null);
        new UniverseViewTask().init(views);
        views.writer.rows.forEach(row -> System.out.println("View: " + row.get("TableName") + " " + row));

        TaskContext columns = new TaskContext(session, "Store_Sales");
        new UniverseColumnBuilder().run(columns);
        columns.writer.rows.forEach(row -> System.out.println("Column: " + row.get("ColumnName") + " " + row));

        TaskContext outline = new TaskContext(session, null);
        outline.getConfiguration().set("url", args[0]);
        // The outline takes the universe id of the first view row, so the view task must run first
        // and give at least one row, else get(0) throws.
        outline.getConfiguration().set("universeid", views.writer.rows.get(0).get("other:universeid"));
        new UniverseOutlineSource().run(outline);
        outline.records.forEach(record -> System.out.println("Outline: " + record));

        // SELECT City, Revenue FROM Store_Sales WHERE Revenue > 100 ORDER BY Revenue DESC
        BiQueryFilterBuilder filter = new BiQueryFilterBuilder();
        filter.select.add(new ColumnExpression("City"));
        filter.select.add(new ColumnExpression("Revenue"));
        filter.where = new ComparisonExpression(new ColumnExpression("Revenue"), ">", "100");
        filter.orderBy.add(new SortColumn("Revenue", SortDirection.Desc));
        QueryExecutionTask query = new QueryExecutionTask(new UniverseQueryExecutor(), new QueryRequest(filter),
                "CData/SAPBusinessObjectsBI/Store_Sales", null, new QueryContext(session));
        query.openCursor();
        query.fetchAll().forEach(record -> System.out.println("Row: " + record));

        ProcedureCall call = new ProcedureCall(session);
        call.parameters.put("TableName", "City Sales");
        call.parameters.put("Universe", "eFashion");
        call.parameters.put("Dimensions", "City");
        call.parameters.put("Measures", "Revenue,Gross Margin");
        new CreateSchemaProcedure().execute(call);
        // Each result row names a SchemaFile path, which is read back here as text.
        for (var result : call.results)
            System.out.println("Schema: " + result + "\n" + Files.readString(Path.of(result.get("SchemaFile"))));
    }
}
