/*
 * Builds column metadata rows for one universe. The universe id and a comma-separated list of
 * column keys come from the filter options. The universe's items are loaded, and one row is
 * written for each key that matches an item. Each row carries table, schema, catalog and type
 * names, the item's properties, a hierarchy and dimension read from the item path, and an optional
 * folder prefix on the column name.
 */
package RenleZo;

public class UniverseColumnBuilder extends BaseTask implements Source {
	private UniverseDefinition universe = null;
	/**
	 * Set once the first dimension-typed column is written, so only that row is flagged as the
	 * default dimension.
	 */
	private boolean defaultDimensionSet = false;
	private boolean addFolderPrefix;
	private String catalogName;
	private String schemaName;

	@Override
	public void initialize(TaskContext context) throws StackException {
		super.configure(context);
		schemaName = connection.getSchemaName();
		catalogName = connection.getCatalogName();
		filter = TaskFilter.create(writer, tableName, true);
		String universeId = filter.getOption("other:universeid");
		universe = new UniverseDefinition(universeId);

		addFolderPrefix = StringUtils.toBoolean(connection.getProperty("AddFolderPrefix"), false);
		parameters.put("url", url);
		XmlElement[] elements = getUniverseDetails(universeId);
		UniverseSchemaHelper.loadItems(universe, elements);
		processColumnKeys(filter.getOption("other:columnkeys"));
	}

	private void writeColumnProperties(ColumnInfo column) throws StackException {
		writer.setValue("TableName", tableName);
		writer.setValue("BaseSchemaName", schemaName);
		writer.setValue("BaseCatalogName", catalogName);
		writer.setValue("DataTypeName", ColumnWidthResolver.getTypeName(column.getDataType()));

		String[] names = column.getPropertyNames();
		String hierarchy = "";
		for (String name : names) {
			if (name.equals("other:itempath")) {
				// The item path is a backslash-separated list of "name|kind" parts
				String[] pathParts = StringUtils.split(column.getProperty(name), "\\");
				String dimensionName = "";
				// The last Dimension part and the last Folder part win, so
				// A|Dimension\B|Folder\C|Folder gives dimension A and hierarchy C.
				for (String pathPart : pathParts) {
					String[] attrInfo = StringUtils.split(pathPart, "|");
					String component = attrInfo[0];
					String kind = attrInfo[1];
					if (StringUtils.equalsIgnoreCase(kind, "Dimension")) {
						dimensionName = component;
					} else if (StringUtils.equalsIgnoreCase(kind, "Folder")) {
						hierarchy = component;
					}
				}
				writer.setValue("Hierarchy", hierarchy);
				writer.setValue("DimensionName", dimensionName);
				writer.setValue(name, column.getProperty(name));
			} else if (name.equals("other:type")) {
				// Attributes are reported as DimensionAttribute
				String typeValue = column.getProperty(name);
				if (typeValue.equals("attribute")) {
					writer.setValue(name, "DimensionAttribute");
				} else {
					writer.setValue(name, StringUtils.capitalize(typeValue));
				}
			} else {
				writer.setValue(name, column.getProperty(name));
			}
		}

		if (!defaultDimensionSet) {
			String type = column.getProperty("other:type");
			if (StringUtils.equalsIgnoreCase(type, "dimension")) {
				writer.setValue("other:defaultdimension", "true");
				defaultDimensionSet = true;
			}
		}

		String prefix = "";
		// With the prefix option on and hierarchy Sales, column Revenue becomes Sales_Revenue.
		// Without an item path, hierarchy stays empty and no prefix is added.
		if (addFolderPrefix && !StringUtils.isEmpty(hierarchy)) {
			prefix = hierarchy + "_";
		}

		String columnName = prefix + column.getName();
		writer.setValue("ColumnName", columnName);

		writer.endRow();
	}

	public void processColumnKeys(String keys) throws StackException {
		// Keys with no matching item are skipped, so they write no row.
		for (String key : StringUtils.split(keys, ",")) {
			UniverseItem item = universe.getItem(key);
			if (item != null) {
				writeColumnProperties(UniverseSchemaHelper.toColumn(connection, item));
			}
		}
	}

	@Override
	public String getName() {
		return null;
	}

}
