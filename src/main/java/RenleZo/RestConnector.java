package RenleZo;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

// The base of connectors to a REST service: the connection's settings, the request parameters,
// the REST client, and the statement that execute() runs through the query handler.
public abstract class RestConnector {
    protected RestClient client;
    protected String baseUrl;
    protected String[] errorCodePaths = {"/error/code"}, errorMessagePaths = {"/error/message"};
    protected Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    protected Map<String, String> requestParams = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    protected MetadataHandler metadataHandler;
    protected QueryHandler queryHandler;
    protected SchemaHandler schemaHandler;
    protected SqlStatement statement;
    protected TaskFilter taskFilter;

    public void init(ConnectionDefinition connectionDef) throws StackException {
        // Settings are copied into requestParams and then into client.params; later changes to one
        // map do not reach the others.
        settings.putAll(connectionDef.session.getProperties());
        requestParams.putAll(settings);
        client = new RestClient(connectionDef.session);
        client.params.putAll(requestParams);
        // The client gets these arrays as they are now, so a subclass sets its own paths before
        // init.
        client.errorCodePaths = errorCodePaths;
        client.errorMessagePaths = errorMessagePaths;
        // Runs last, once the client and its parameters are ready.
        createHelpers();
    }

    public abstract boolean supports(OperationType operation);

    public abstract void createHelpers() throws StackException;

    // Runs the statement through the query handler; its rows are then in queryHandler.rows.
    public void execute() throws StackException {
        // The url is set on every run from baseUrl, in requestParams only, not in client.params.
        requestParams.put("url", baseUrl);
        queryHandler.execute(this);
    }

    protected abstract UniverseDefinition buildTable(String id) throws StackException;

    protected abstract String createSchema(SelectDefinition select, ColumnInfo[] columns) throws StackException;

    protected abstract ArrayList<DataRow> fetchRows(String id) throws StackException;
}
