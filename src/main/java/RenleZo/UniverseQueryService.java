/*
 * Runs SELECT queries against a REST service for universes. It logs on, builds table definitions
 * from universe details and dimensions, creates a query on the server and fetches its data rows.
 * Requests reuse the inherited requestParams map, so methods here change it for later calls: init
 * adds the token header entries, fetchRows replaces url, and the universe lookups set universeid.
 */
package RenleZo;

import java.util.ArrayList;

public class UniverseQueryService extends RestConnector
{
  protected boolean addFolderPrefix = false;

  /**
   * Returns the statement as XML, or null if creating the serializer or writing fails.
   */
  public static String serialize(SqlStatement statement)
  {
    String xmlStatement;
    try {
      StatementSerializer serializer = StatementSerializer.newInstance();
      serializer.write(statement);
      xmlStatement = serializer.getXml();
    } catch (Exception e) {
      return null;
    }
    return xmlStatement;
  }

  public static String getAttributeValue(ColumnDefinition colDef, String annotationTerm) {
    return getAttributeValueOrDefault(colDef, annotationTerm, "String");
  }

  /**
   * Looks up the term first in colDef.attributes, then in the annotations, returning the given
   * property of the first annotation whose Term matches. When neither matches, callers get the
   * string NotFound, not null.
   */
  public static String getAttributeValueOrDefault(ColumnDefinition colDef, String annotationTerm, String property)
  {
    if ((colDef.attributes.size() > 0) && (colDef.attributes.containsKey(annotationTerm))) {
      return colDef.attributes.get(annotationTerm);
    }
    if (colDef.annotations != null) {
      for (TermAnnotation current : colDef.annotations) {
        if (StringUtils.areEqual(current.properties.get("Term"), annotationTerm, false)) {
          return current.properties.get(property);
        }
      }
    }
    return "NotFound";
  }

  @Override
  public void init(ConnectionDefinition connectionDef) throws StackException
  {
    errorCodePaths = new String[] { "/error/code" };
    errorMessagePaths = new String[] { "/error/message" };
    super.init(connectionDef);
    // Read after super.init and kept separately, because fetchRows later overwrites the url entry.
    baseUrl = requestParams.get("url");

    // May make a logon request; the header:name and header:value entries below carry the token on
    // requests that use requestParams.
    String token = getLogonToken();
    addFolderPrefix = StringUtils.toBoolean(settings.get("AddFolderPrefix"), false);

    requestParams.put("header:name", "X-SAP-LogonToken");
    requestParams.put("header:value", token);
    requestParams.put("errormessageencoding", "xml");
  }

  @Override
  public boolean supports(OperationType operation) {
    return operation == OperationType.SELECT;
  }

  @Override
  public void execute() throws StackException {
    // Needs createHelpers to have set queryHandler; the filter is built from the current statement
    // before the inherited execute runs.
    taskFilter = TaskFilter.create(client, statement, true);
    queryHandler.setFilter(taskFilter);

    super.execute();
  }

  @Override
  public void createHelpers() throws StackException {
    metadataHandler = new MetadataHandler();
    queryHandler = new QueryHandler();
    schemaHandler = new SchemaHandler();
  }

  protected ArrayList<DataRow> fetchRows(String id) throws StackException {
    DataRequestTask task = new DataRequestTask(settings);
    // Points url at the query's data endpoint; for example, id 42 gives baseUrl followed by
    // /sl/v1/queries/42/data.svc. task.complete runs before the rows are read.
    requestParams.put("url", StringUtils.format("{0}/sl/v1/queries/{1}/data.svc", new String[] { baseUrl, id }));
    requestParams.put("getannotations", "true");
    client.execute(task, requestParams);
    task.complete();
    return task.getRows();
  }

  protected UniverseDefinition buildTable(String uniId) throws StackException {
    UniverseDefinition table = new UniverseDefinition(uniId);
    XmlElement[] items = getUniverseDetails(uniId);
    UniverseSchemaHelper.loadUniverseItems(table, items);
    XmlElement[] opProps = getUniverseDimensions(uniId);
    UniverseSchemaHelper.loadOperatorProperties(table, opProps);
    return table;
  }

  protected XmlElement[] getUniverseDimensions(String universeId) throws StackException {
    requestParams.put("universeid", universeId);
    return client.fetch(new UniverseDimensionsRequest(), requestParams);
  }

  protected XmlElement[] getUniverseDetails(String universeId) throws StackException {
    requestParams.put("universeid", universeId);
    return client.fetch(new UniverseDetailsRequest(), requestParams);
  }

  protected String createSchema(SelectDefinition select, ColumnInfo[] columns) throws StackException {
    XmlElement[] response = client.fetch(new CreateQueryRequest(select, columns), requestParams);

    // An empty response and a first element without an id both end in the same CreateSchema error.
    if (response.length == 0) throw ErrorFactory.create("CreateSchema", "The query execution failed.", new Object[0]);
    if (response[0].getAttribute("id") == null) throw ErrorFactory.create("CreateSchema", "The query execution failed.", new Object[0]);
    return response[0].getAttribute("id");
  }

  private boolean isTokenExpired() throws StackException {
    // A missing tokenexpired value counts as expired, so a connection with no stored state fetches
    // a token.
    return StringUtils.toBoolean((String)ConnectionState.get(client, "tokenexpired"), true);
  }

  /**
   * A new token comes from the attr attribute of the first response element. Both caches are then
   * cleared, the token is stored and tokenexpired is set to false, so later calls reuse the stored
   * token until the value is marked expired again.
   */
  private String getLogonToken() throws StackException {
    String token = null;
    if (isTokenExpired()) {
      XmlElement[] response = client.fetch(new LogonTokenRequest(), requestParams);
      if ((response == null) || (response.length == 0)) { throw ErrorFactory.create("500", "Something went wrong. Could not retrieve the logon token. Please contact our support team.", new Object[0]);
      }
      token = response[0].getAttribute("attr");

      ConnectionState.getCache(client).clear();
      ((Session)client.getObject("CONNECTION")).getCache().clear();
      ConnectionState.set(client, "saplogontoken", token);
      ConnectionState.set(client, "tokenexpired", "false");
    } else {
      token = (String)ConnectionState.get(client, "saplogontoken");
    }
    return token;
  }
}
