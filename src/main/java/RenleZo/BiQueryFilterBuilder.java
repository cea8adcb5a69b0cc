/*
 * Translates a parsed query's where clause, sort columns and selected objects into XML pieces for
 * the SAP BusinessObjects BI API, and rejects whatever the configured capabilities do not allow.
 * initializeOperators must run first to load the capability properties. checkSupportedObjects then
 * records in matchedObjects which columns the query returns. convertFilter and addSortObject
 * consult that list to decide whether a column may also appear in a filter or sort. The results
 * are read back through getFilterPart, getSortPart and getSelectedObjects; unsupported filter
 * nodes add a note before an error is thrown, while unsupported sorts or objects throw at once.
 */
package RenleZo;

import java.util.ArrayList;

/**
 * Builds the filter and sort parts native to the SAP BusinessObjects BI API.
 * System reports are handled specially when selecting objects.
*/
public class BiQueryFilterBuilder extends FilterBuilder
{
    /**
     * Columns the query returns, filled by checkObjectSupported; isAlreadySelected matches against
     * them by name, and getSelectedObjects returns them unless every column was selected.
     */
    private final ArrayList<ColumnInfo> matchedObjects = new ArrayList<>();
    /**
     * Set only when all columns are selected on a non-system report; getSelectedObjects then
     * returns every table column and addSortObject accepts any sort column.
     */
    private boolean allObjectsSelected = false;
    /**
     * Root of the translated where clause; it is null before convertFilter runs and is reset to
     * null when the translation produced no nodes.
     */
    private XmlNode filterPart = null;
    /**
     * Created lazily by the first addSortObject call, so it stays null when no sort was requested.
     */
    private XmlNode sortPart = null;
    /**
     * Raw property text tested with a substring check for "and" and "or", so for example "and,or"
     * enables both; it is empty when the property is missing.
     */
    private String logicalOperators = null;
    /**
     * Comma-separated operator names in which a comparison's operator name must appear; it is
     * empty when the property is missing.
     */
    private String supportedOperators = null;
    /**
     * Filled by checkSupportedObjects from a comma-separated property and read by
     * checkObjectSupported to accept column types.
     */
    private String[] supportedObjects = null;
    /**
     * When true, selecting all columns adds columns to matchedObjects one by one instead of
     * setting allObjectsSelected.
     */
    private boolean sysReport;

    /**
     * Walks the expression tree into a fresh filterPart. A tree that is fully accepted but yields
     * no XML, such as a predefined filter compared to false, leaves no filter part at all. Any
     * rejected node makes the whole filter fail with a 500 error.
     */
    @Override
    public boolean convertFilter(FilterExpression filter, ArrayList<QueryNote> notes, boolean negated) throws StackException
    {
        filterPart = new XmlNode("filterPart");
        if (convertFilterNode(filter, filterPart, negated))
        {
            if (filterPart.getChildren().size() == 0)
            {
                filterPart = null;
            }
            return true;
        }
        throw ErrorFactory.create("500", "The SAP BusinessObjects BI API cannot handle the specified criteria. Please refer to its documentation for the filtering capabilities.", new Object[0]);
    }

    /**
     * Recursive worker that appends the XML for one expression under node and returns false as
     * soon as any part is unsupported; the negated flag carries an enclosing NOT downward, so
     * operators are inverted instead of a NOT node being emitted.
     */
    private boolean convertFilterNode(FilterExpression filter, XmlNode node, boolean negated) throws StackException
    {
        if (filter instanceof LogicalExpression)
        {
            LogicalExpression logicalFilter = (LogicalExpression)filter;
            // Under a negation, and and or swap (De Morgan)
            LogicalOperator logicalOperator = negated ? (logicalFilter.getOperator() == LogicalOperator.And ? LogicalOperator.Or : LogicalOperator.And) : logicalFilter.getOperator();
            // An AND or OR is accepted only if the API lists that logical operator; otherwise
            // control falls through to the unsupported note at the end. Both sides must convert,
            // and && short-circuits, so the right side is not tried after the left fails.
            if (logicalOperator == LogicalOperator.And && logicalOperators.contains("and"))
            {
                XmlNode andNode = new XmlNode("and");
                node.addChild(andNode);
                return convertFilterNode(logicalFilter.getLeft(), andNode, negated) && convertFilterNode(logicalFilter.getRight(), andNode, negated);
            }
            if (logicalOperator == LogicalOperator.Or && logicalOperators.contains("or"))
            {
                XmlNode orNode = new XmlNode("or");
                node.addChild(orNode);
                return convertFilterNode(logicalFilter.getLeft(), orNode, negated) && convertFilterNode(logicalFilter.getRight(), orNode, negated);
            }
        }
        else if (filter instanceof NotExpression)
        {
            // NOT produces no node of its own; it only flips the negation for its operand, so a
            // double NOT cancels out.
            return convertFilterNode(((NotExpression)filter).getOperand(), node, !negated);
        }
        else if (filter instanceof ComparisonExpression)
        {
            ComparisonExpression comparison = (ComparisonExpression)filter;
            // The operator name already reflects negation, so a negated comparison is looked up by
            // its inverted name; an empty name means the comparison has no API equivalent.
            String operator = UniverseSchemaHelper.getOperatorName(comparison.getOperator(), negated);
            if (!StringUtils.isNullOrEmpty(operator))
            {
                // Check operator is valid
                if (StringUtils.contains(StringUtils.split(supportedOperators, ","), operator, false))
                {
                    // Check if object comparison
                    if (comparison.getLeft() instanceof ColumnExpression && comparison.getRight() instanceof ColumnExpression)
                    {
                        // Column-to-column comparisons take their own path before any value
                        // splitting is tried.
                        return addObjectComparison(node, (ColumnExpression)comparison.getLeft(), (ColumnExpression)comparison.getRight(), operator);
                    }

                    // Check if value comparison
                    FilterOperand leftOperand = new FilterOperand();
                    FilterOperand rightOperand = new FilterOperand();
                    // splitComparison separates the column side from the value side; if it cannot,
                    // the comparison is reported as unsupported.
                    if (TaskFilter.splitComparison(comparison, leftOperand, rightOperand, table, comparison.getOperator(), null))
                    {
                        // A pseudo column stands for a predefined filter that the compared value
                        // switches on or off; the comparison operator is not used on this path.
                        if (StringUtils.toBoolean(leftOperand.getColumn().getProperty("IsPseudoColumn"), false))
                        {
                            return addPredefinedFilter(node, leftOperand, rightOperand);
                        }
                        else
                        {
                            return addComparisonFilter(node, leftOperand, rightOperand, operator);
                        }
                    }
                }
            }
        }
        // Every unsupported case ends here, including a logical operator the API lacks, so the
        // caller gets a Where-clause note naming the sub-expression that failed.
        notes.add(new UnsupportedNote(filter, QueryClause.Where));
        return false;
    }

    /**
     * Emits a comparisonFilter with a constant operand, but only when constant comparisons are
     * enabled. IsNull and IsNotNull take no operand. Any other operator needs its value list to
     * pass isValueListWithinLimit, or the whole comparison is refused.
     */
    private boolean addComparisonFilter(XmlNode parentNode, FilterOperand leftOperand, FilterOperand rightOperand, String operator) throws StackException
    {
        if (StringUtils.toBoolean(properties.getProperty("other:constantcomparison"), false))
        {
            // Create comparison
            XmlNode comparison = buildComparisonFilter(leftOperand);
            comparison.setAttribute("operator", operator);

            // Create operand
            if (StringUtils.equalsIgnoreCase("IsNull", operator) || StringUtils.equalsIgnoreCase("IsNotNull", operator))
            {
                // No operand necessary
            }
            else if (isValueListWithinLimit(rightOperand))
            {
                comparison.addChild(buildConstantOperand(leftOperand.getValue(), rightOperand));
            }
            else
            {
                return false;
            }

            // Add to filter
            parentNode.addChild(comparison);
            return true;
        }
        return false;
    }

    private boolean isValueListWithinLimit(FilterOperand operand) throws StackException
    {
        // The default of -1 means no limit is configured.
        int maxValues = StringUtils.toInt(properties.getProperty("other:valuesinlist"), -1);

        if (maxValues == -1)
        {
            // With no limit, every list passes because a list size is never below zero; a single
            // value, which has a null list, always passes.
            return operand.getValues() == null || operand.getValues().size() > maxValues;
        }
        else
        {
            // With a limit of 3, a list of three values passes and a list of four is refused.
            return operand.getValues() == null || operand.getValues().size() <= maxValues;
        }
    }

    /**
     * Always reports success, because a predefined filter that is switched off is simply left out
     * of the tree.
     */
    private boolean addPredefinedFilter(XmlNode parentNode, FilterOperand leftOperand, FilterOperand rightOperand) throws StackException
    {
        // Create predefined filter
        XmlNode predefinedFilter = buildPredefinedFilter(leftOperand, rightOperand);

        // Check if the filter should be included
        if (predefinedFilter != null)
        {
            parentNode.addChild(predefinedFilter);
        }

        return true;
    }

    /**
     * Builds a comparisonFilter whose operand is another object. This happens only when object
     * comparisons are enabled and both columns, resolved against the same table, pass
     * isObjectAllowed.
     */
    private boolean addObjectComparison(XmlNode parentNode, ColumnExpression leftColumn, ColumnExpression rightColumn, String operator) throws StackException
    {
        if (StringUtils.toBoolean(properties.getProperty("other:objectcomparison"), false))
        {
            // Create operands
            FilterOperand leftOperand = new FilterOperand();
            FilterOperand rightOperand = new FilterOperand();
            TaskFilter.resolveColumn(leftColumn, leftOperand, table, null);
            TaskFilter.resolveColumn(rightColumn, rightOperand, table, null);

            // Check if objects are allowed in the filter
            if (isObjectAllowed(leftOperand.getColumn()) && isObjectAllowed(rightOperand.getColumn()))
            {
                // Create comparison
                XmlNode comparison = buildComparisonFilter(leftOperand);
                XmlNode  objectOperand = buildObjectOperand(rightOperand);

                // Add to filter
                comparison.setAttribute("operator", operator);
                comparison.addChild(objectOperand);
                parentNode.addChild(comparison);
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the supported object types and registers each selected root object in matchedObjects.
     * This must happen before filters and sorts are converted, because they check what is already
     * selected. The first unsupported object aborts with a 500 error.
     */
    @Override
    public void checkSupportedObjects(ExpressionList<QueryExpression> rootObjects) throws StackException
    {
        // Check if the selected objects are supported
        supportedObjects = StringUtils.split(StringUtils.defaultIfNull(properties.getProperty("other:supportedobjects"), ""), ",");
        for (QueryExpression object : rootObjects)
        {
            if (!checkObjectSupported(object))
            {
                throw ErrorFactory.create("500", "The SAP BusinessObjects BI API cannot handle the specified query. Please refer to its documentation for the filtering capabilities.", new Object[0]);
            }
        }
    }

    /**
     * By default a column that is already among the selected objects may not also be used in an
     * object comparison; the objectinfilter property lifts that restriction.
     */
    private boolean isObjectAllowed(ColumnInfo column) throws StackException
    {
        return StringUtils.toBoolean(properties.getProperty("other:objectinfilter"), false) || !isAlreadySelected(column);
    }

    /**
     * Returns null when the compared value does not read as true, so a comparison with false drops
     * the filter. When the column is known, its id is always written and its path only if it is
     * non-empty.
     */
    private XmlNode buildPredefinedFilter(FilterOperand leftOperand, FilterOperand rightOperand) throws StackException
    {
        // Create predefined filter
        XmlNode predefinedFilter = new XmlNode("predefinedFilter");
        ColumnInfo column = leftOperand.getColumn();

        // Check id the predefined filter should be included
        if (!StringUtils.toBoolean(rightOperand.getValue(), false))
        {
            return null;
        }

        // Identify the predefined filter by its column
        if (column != null)
        {
            String itemPath = UniverseSchemaHelper.formatPath(column.getProperty("other:itempath"));
            if (!StringUtils.isNullOrEmpty(itemPath))
            {
                predefinedFilter.setAttribute("path", itemPath);
            }
            predefinedFilter.setAttribute("id", column.getProperty("other:itemid"));
        }
        return predefinedFilter;
    }

    /**
     * Appends one sortObject per call, so sort priority follows call order. The sort column must
     * be among the selected objects unless all columns were selected or sortnonresultobjects
     * allows it. Asking for a sort while sortobjects is off is an error.
     */
    @Override
    public boolean addSortObject(SortColumn sortColumn) throws StackException
    {
        if (StringUtils.toBoolean(properties.getProperty("other:sortobjects"), false))
        {
            // Make sure there is a sort part
            if (sortPart == null)
            {
                sortPart = new XmlNode("sortObjects");
            }

            // Create sort object filters
            XmlNode sortObjectNode = new XmlNode("sortObject");
            // Any direction other than ascending maps to "Descending".
            String sortDirection = sortColumn.getDirection() == SortDirection.Asc ? "Ascending" : "Descending";
            ColumnInfo column = table.getColumn(sortColumn.getColumnName());
            if (!allObjectsSelected && !isAlreadySelected(column) && !StringUtils.toBoolean(properties.getProperty("other:sortnonresultobjects"), false))
            {
                throw ErrorFactory.create("500", "The SAP BusinessObjects BI API cannot handle the specified query. Please refer to its documentation for the filtering capabilities.", new Object[0]);
            }
            sortObjectNode.setAttribute("sortType", sortDirection);
            sortObjectNode.setAttribute("path", UniverseSchemaHelper.formatPath(column.getProperty("other:itempath")));
            sortObjectNode.setAttribute("id", column.getProperty("other:itemid"));
            sortPart.addChild(sortObjectNode);
            return true;
        }
        throw ErrorFactory.create("500", "The SAP BusinessObjects BI API cannot handle the specified query. Please refer to its documentation for the filtering capabilities.", new Object[0]);
    }

    /**
     * Identifies the right-hand column by its id and formatted item path.
     */
    private XmlNode buildObjectOperand(FilterOperand objectOperand) throws StackException
    {
        XmlNode objectOperandNode = new XmlNode("objectOperand");
        objectOperandNode.setAttribute("id", objectOperand.getColumn().getProperty("other:itemid"));
        objectOperandNode.setAttribute("path", UniverseSchemaHelper.formatPath(objectOperand.getColumn().getProperty("other:itempath")));
        return objectOperandNode;
    }

    /**
     * Each value becomes a value node holding a caption typed from the column named by columnKey.
     * A single-value operand has a null list and is first wrapped into a one-element list. So a
     * value of "x" yields one value node, and a three-item list yields three.
     */
    private XmlNode buildConstantOperand(String columnKey, FilterOperand constantOperand) throws StackException
    {
        XmlNode constantOperandNode = new XmlNode("constantOperand");
        ArrayList valueList = (ArrayList)constantOperand.getValues();
        if (valueList == null)
        {
            valueList = new ArrayList<String>();
            valueList.add(constantOperand.getValue());
        }

        for (String value : (ArrayList<String>)valueList)
        {
            XmlNode valueNode = new XmlNode("value");
            XmlNode captionNode = new XmlNode("caption");
            captionNode.setAttribute("type", UniverseSchemaHelper.getDataType(table.getColumn(columnKey)));
            captionNode.setText(value);
            valueNode.addChild(captionNode);
            constantOperandNode.addChild(valueNode);
        }
        return constantOperandNode;
    }

    /**
     * Identifies the filtered column by its formatted item path and id; the caller adds the
     * operator and any operand.
     */
    private XmlNode buildComparisonFilter(FilterOperand filterColumn) throws StackException
    {
        XmlNode comparisonFilter = new XmlNode("comparisonFilter");
        ColumnInfo column = filterColumn.getColumn();
        comparisonFilter.setAttribute("path", UniverseSchemaHelper.formatPath(column.getProperty("other:itempath")));
        comparisonFilter.setAttribute("id", column.getProperty("other:itemid"));
        return comparisonFilter;
    }

    /**
     * Non-column expressions are never supported. Selecting all columns checks the type of each
     * non-pseudo column against supportedObjects and fails on the first unsupported type. A named
     * column is added to matchedObjects without a type check.
     */
    @Override
    public boolean checkObjectSupported(QueryExpression object) throws StackException
    {
        if (object instanceof ColumnExpression)
        {
            // Check if all columns are selected
            if (object instanceof AllColumnsExpression)
            {
                // Check every column of the table
                boolean defaultDimensionSelected = false;
                for (ColumnInfo column : table.getColumns())
                {
                    if (StringUtils.toBoolean(column.getProperty("IsPseudoColumn"), false))
                    {
                        continue;
                    }

                    // Check if the column type is allowed in the query
                    if (!StringUtils.contains(supportedObjects, column.getProperty("other:type"), true))
                    {
                        return false;
                    }

                    // For system reports, add the column to the list of selected objects:
                    // of the dimensions and attributes only the first default dimension is
                    // added, other types are always added. Otherwise, just check the type is allowed.
                    if (sysReport)
                    {
                        // Example for a system report with dimensions A (not default), B and C
                        // (both default) and a measure M: only B and M are added. The flag stops
                        // after the first default dimension, and types other than dimension and
                        // attribute are always added.
                        if (StringUtils.indexOf(new String[] {"dimension", "attribute"}, column.getProperty("other:type")) >= 0)
                        {
                            if (!defaultDimensionSelected && StringUtils.toBoolean(column.getProperty("other:defaultdimension"), false))
                            {
                                matchedObjects.add(column);
                                defaultDimensionSelected = true;
                            }
                        }
                        else
                        {
                            matchedObjects.add(column);
                        }
                    }
                }
                // For a normal report the selection is only flagged and matchedObjects is left
                // unchanged, so isAlreadySelected does not see those columns; addSortObject
                // therefore checks allObjectsSelected separately.
                if (!sysReport)
                {
                    allObjectsSelected = true;
                }
            }
            else
            {
                // Add the column of the object
                matchedObjects.add(table.get(object.getName()));
            }
            return true;
        }
        return false;
    }

    @Override
    public String getFilterName() throws StackException
    {
        return "";
    }

    /**
     * Stores the property set for later lookups and turns missing operator lists into empty
     * strings, so the contains checks never see null; a sysreport value that cannot be read falls
     * back to a normal report.
     */
    @Override
    public void initializeOperators(PropertySet properties)
    {
        // Load operators
        this.properties = properties;
        String logicalOperators = properties.getProperty("other:logicaloperators");
        this.logicalOperators = logicalOperators == null ? "" : logicalOperators;
        String supportedOperators = properties.getProperty("other:supportedoperators");
        this.supportedOperators = supportedOperators == null ? "" : supportedOperators;
        try
        {
            this.sysReport = StringUtils.toBoolean(properties.getProperty("other:sysreport"), false);
        }
        catch (StackException error)
        {
            this.sysReport = false;
        }
    }

    public ColumnInfo[] getSelectedObjects()
    {
        // This includes pseudo columns, since the whole column array of the table is returned.
        if (allObjectsSelected)
        {
            return table.getColumns();
        }
        return matchedObjects.toArray(new ColumnInfo[0]);
    }

    public XmlNode getFilterPart()
    {
        return filterPart;
    }

    public XmlNode getSortPart()
    {
        return sortPart;
    }

    /**
     * Compares names case-insensitively against the selected columns, one by one.
     */
    private boolean isAlreadySelected(ColumnInfo column)
    {
        for (ColumnInfo obj : matchedObjects)
        {
            if (StringUtils.equalsIgnoreCase(column.getName(), obj.getName()))
            {
                return true;
            }
        }
        return false;
    }
}
