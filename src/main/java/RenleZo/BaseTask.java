package RenleZo;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

// The base of the connector's tasks: the connection and session, the settings and request parameters of a
// logged-on UniverseQueryService, the table asked for, where rows go, and the universe requests they share.
public abstract class BaseTask {
    protected ConnectionDefinition connection;
    protected Session session;
    protected UniverseQueryService service;
    /**
     * Replaced by the service's map once connected; until then an empty case-insensitive map.
     */
    protected Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    protected Map<String, String> parameters, requestSettings;
    protected String url, baseUrl, tableName;
    protected TaskFilter filter;
    protected RowWriter writer, output;

    // A UniverseQueryService logged on as the session (once per token).
    static UniverseQueryService connect(ConnectionDefinition connection) throws ServiceException {
        // Each call builds a new service and runs init on it; nothing is reused here.
        UniverseQueryService service = new UniverseQueryService();
        try {
            service.init(connection);
        } catch (StackException e) {
            throw wrap(e);
        }
        return service;
    }

    static ServiceException wrap(StackException e) {
        // Other StackExceptions keep their code and message but lose their type and stack trace.
        return e instanceof ServiceException ? (ServiceException) e : new ServiceException(e.getCode(), e.getMessage());
    }

    private void connect(Session session, Logger logger) throws ServiceException {
        this.session = session;
        connection = new ConnectionDefinition(session, logger);
        // A failure here comes before any service field is copied, leaving session and connection
        // set.
        service = connect(connection);
        settings = service.settings;
        // One map under two names: universeid and queryid put for one request stay for the next.
        parameters = requestSettings = service.requestParams;
        url = baseUrl = service.baseUrl;
    }

    protected void prepare(ServiceContext context) throws ServiceException {
        connect(context.session, context.logger);
        tableName = context.tableName;
        // writer and output are the same writer.
        writer = output = context.writer;
    }

    protected void configure(TaskContext context) throws ServiceException {
        prepare(context);
    }

    protected void init(ProcedureCall call) throws ServiceException {
        // The call's "connection" object must be a Session; tableName and writer stay unset.
        connect((Session) call.getObject("connection"), null);
    }

    // What a task does; each task overrides the one the driver calls it by.
    public void init(ServiceContext context) throws ServiceException {
    }

    public void initialize(TaskContext context) throws StackException {
    }

    public void execute(ProcedureCall call) throws ServiceException {
    }

    public String getName() {
        return tableName;
    }

    public String getQuery() {
        return null;
    }

    public void run(TaskContext context) throws StackException {
        // By default run only calls initialize.
        initialize(context);
    }

    protected XmlElement[] getUniverseDetails(String universeId) throws ServiceException {
        try {
            return service.getUniverseDetails(universeId);
        } catch (StackException e) {
            throw wrap(e);
        }
    }

    protected XmlElement[] getUniverseDimensions(String universeId) throws ServiceException {
        try {
            return service.getUniverseDimensions(universeId);
        } catch (StackException e) {
            throw wrap(e);
        }
    }

    protected UniverseInfo buildTable(String universeId) throws ServiceException {
        UniverseInfo universe = new UniverseInfo(universeId);
        // Stays in the shared request settings after this call.
        requestSettings.put("universeid", universeId);
        // The first /universe element; an empty answer throws ArrayIndexOutOfBoundsException.
        XmlElement about = service.client.fetch(new RestRequest("GET", "{url}/sl/v1/universes/{universeid}", "/universe"), requestSettings)[0];
        universe.setName(about.get("name"));
        universe.setType(about.get("type"));
        UniverseSchemaHelper.loadUniverseItems(universe, getUniverseDetails(universeId));
        UniverseSchemaHelper.loadOperatorProperties(universe, getUniverseDimensions(universeId));
        return universe;
    }

    // Creates the query of the columns on the request's universe and answers its id.
    protected String createSchema(UniverseRequest request, ColumnInfo[] columns) throws ServiceException {
        try {
            // The universe id is the request's "other:universeid" property, the key the view rows
            // carry.
            return service.createSchema(new SelectDefinition(request.getProperty("other:universeid")), columns);
        } catch (StackException e) {
            throw wrap(e);
        }
    }

    // One part per flow of the query: the flow's id and its items.
    protected ArrayList<SchemaPart> partition(String queryId) throws ServiceException {
        ArrayList<SchemaPart> parts = new ArrayList<>();
        requestSettings.put("queryid", queryId);
        for (XmlElement flow : service.client.fetch(new RestRequest("GET", "{url}/sl/v1/queries/{queryid}", "/query/flows/flow"), requestSettings)) {
            ArrayList<String> items = new ArrayList<>();
            // The flow's item ids, in the order findNames gives the itemref attributes.
            for (String name : flow.findNames("itemref*@id"))
                items.add(flow.get(name));
            parts.add(new SchemaPart(flow.get("id"), items));
        }
        return parts;
    }
}
