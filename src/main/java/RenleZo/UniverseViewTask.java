/*
 * Lists the business views of each universe returned by a REST service as rows of view metadata.
 * init pages through the universes fifty at a time. For each universe it loads operator
 * properties, fetches its business views and commits one row per view carrying the universe's
 * properties and the view's column keys. The requestSettings map and output object are shared by
 * all helpers, so each request replaces the URL left by the one before. A universe failing with a
 * ServiceException is logged and skipped, while a failure fetching a page ends init.
 */
package RenleZo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

public class UniverseViewTask extends BaseTask implements Source {

    /**
     * createView passes these keys to uniqueName and then records the chosen name's key, so later
     * views are compared against every name emitted so far.
     */
    private final ArrayList<String> tableNames = new ArrayList<>();

    public UniverseViewTask() {
        super();
    }

    @Override
    public void init(ServiceContext context) throws ServiceException {
        // When the filter rejects the context, init returns before any request is made or row
        // committed.
        if (!TaskFilter.accepts(context)) {
            return;
        }
        super.prepare(context);

        // Paging ends on the first page holding fewer than fifty universes: with 120 universes,
        // offsets 0, 50 and 100 return 50, 50 and 20, and the loop stops after the third.
        int currentPage = 0;
        ArrayList<UniverseInfo> universes;

        do {
            // fetch one page of universes
            universes = fetchUniversePage(currentPage);

            for (UniverseInfo universeInfo : universes) {
                // The fetch helpers leave their own request URL in requestSettings, so it is reset
                // to the base URL for each universe.
                requestSettings.put("url", baseUrl);
                try {
                    UniverseUtil.loadOperatorProperties(universeInfo, getUniverseDimensions(universeInfo.getId()));

                    //  Fetch all exposed business views
                    HashMap<String, String> views = fetchBusinessViews(universeInfo.getId());

                    // Clears the previous universe's fields so its properties do not carry over
                    // into this universe's rows.
                    output.clear();
                    applyUniverseProperties(universeInfo);

                    final Enumeration<String> enumeration = StringUtils.keys(views);

                    while (enumeration.hasMoreElements()) {
                        final String next = enumeration.nextElement();
                        String columns = views.get(next);

                        output.put("other:columnkeys", columns);

                        // The unnamed view, keyed masterView by fetchBusinessViews, takes the
                        // universe's name as its table name.
                        createView(StringUtils.equals("masterView", next) ? universeInfo.getName() : next);
                    }

                } catch (ServiceException e) {
                    if(connection.getLogger() != null){

                        connection.getLogger().log(2, "",
                                StringUtils.formatMessage("Skipped universe '{0}' with ID: {1} because of the following error: {2}", true,
                                        new Object[]{universeInfo.getName(), universeInfo.getId(), StringUtils.errorMessage(e)}));

                    }
                }
            }
            currentPage += 50;

        } while (universes.size() == 50);

    }

    @Override
    public String getQuery() {
        return null;
    }

    private void applyUniverseProperties(UniverseInfo universeInfo) throws ServiceException {

        output.put("other:universeid", universeInfo.getId());
        output.put("other:universetype", universeInfo.getType());
        output.put("other:sysreport", "true");

        // set universe level user properties
        final HashMap<String, String> props = universeInfo.getProperties();
        Enumeration<String> enumeration = StringUtils.keys(props);
        while (enumeration.hasMoreElements()) {
            String next = enumeration.nextElement();
            final String prop = props.get(next);
            output.put(next, prop);
        }
    }

    private void createView(String viewName) throws ServiceException {
        String normalizedViewName = StringUtils.normalizeName(viewName);

        // The name is normalized first, so uniqueness is checked on the normalized form.
        viewName = StringUtils.uniqueName(tableNames, normalizedViewName);

        tableNames.add(StringUtils.toKey(viewName));

        output.put("TableName", viewName);
        output.put("BaseCatalogName", connection.getCatalogName());
        output.put("BaseSchemaName", connection.getSchemaName());
        output.put("TableType", "VIEW");
        output.commitRow();
    }

    /**
     * Retrieves one page of universes.
     *
     * @param currentPage the offset of the page to load
     * @return the universe infos
     */
    private ArrayList<UniverseInfo> fetchUniversePage(int currentPage) throws ServiceException {
        RestRequest universeRequest = new RestRequest(StringUtils.format("{0}/sl/v1/universes", baseUrl));
        universeRequest.addParameter("offset", currentPage + "");
        universeRequest.addParameter("limit", "50");
        requestSettings.put("url", universeRequest.toString());
        requestSettings.put("repeatelementxpath", "/universes/universe");
        requestSettings.put("requesttype", "get");

        ArrayList<UniverseInfo> universes = new ArrayList<>();

        try {
            for (PropertyBag pb : output.execute(session, requestSettings)) {
                UniverseInfo info = new UniverseInfo(pb.getValue("id"));

                info.setType(pb.getValue("type"));

                info.setName(pb.getValue("name"));

                universes.add(info);
            }
        } catch (ServiceException e) {
            // An error containing "Out of bounds argument" is treated as past the last page and
            // yields an empty list, which ends the paging loop in init; any other error
            // propagates.
            if (!StringUtils.contains(e.getMessage(), "Out of bounds argument", true)) {
                throw e;
            }
        }
        return universes;
    }

    /**
     * Fetches all business views from the specified universe
     *
     * @param universeId the universe id to fetch business views from
     * @return the business view infos
     */
    private HashMap<String, String> fetchBusinessViews(String universeId) throws ServiceException {
        requestSettings.put("url", StringUtils.formatArgs("{0}/sl/v1/universes/{1}/businessviews", new String[]{baseUrl, universeId}));
        requestSettings.put("repeatelementxpath", "/businessViews/businessView");
        requestSettings.put("requesttype", "get");

        HashMap<String,String> businessViews = new HashMap<>();

        for (PropertyBag pb : output.execute(session, requestSettings)) {

            String name = pb.getValue("name");
            if (StringUtils.isNullOrEmpty(name)) {
                // A view with no name is stored under masterView, which init later replaces with
                // the universe name; a later view with the same name overwrites an earlier one in
                // the map.
                name = "masterView";
            }

            ArrayList<String> list = new ArrayList<>();
            // The values of all properties matching the itemref id pattern are joined with commas
            // to form the view's columnkeys value, such as "a,b" for two references.
            String[] itemRefs = pb.getNames("*itemref*@id");
            
            for (String itemRef : itemRefs) {
                list.add(pb.getValue(itemRef));
            }
            
            businessViews.put(name, StringUtils.join(",", list));
        }

        return businessViews;
    }
}
