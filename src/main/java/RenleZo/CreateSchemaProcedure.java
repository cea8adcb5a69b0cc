package RenleZo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Creates schema files for items of a universe.
 */
public class CreateSchemaProcedure extends BaseTask implements Source {

	private static UniverseRequest withTableName(UniverseRequest resolved, String tableName) {
		return UniverseRequest.create(resolved, null, null, tableName, "", "", "", false);
	}

	/**
	 * other is a flat list of alternating keys and values. Universe properties follow in sorted
	 * key order, so the request is built the same way each time.
	 */
	private static UniverseRequest buildUniverseRequest(String tableName, UniverseInfo universe) {
		ArrayList other = new ArrayList();
		other.add("other:universeid");
		other.add(universe.getId());
		other.add("other:universetype");
		other.add(universe.getType());
		final HashMap props = universe.getProperties();
		for (final String keyItem : StringUtils.sortedKeys(props, true)) {
			String valueItem = (String)props.get(keyItem);
			other.add(keyItem);
			other.add(valueItem);
		}
		return new UniverseRequest(null, null, tableName, "", "", "", false, other);
	}

	/**
	 * Invokes the task.
	 *
	 * @param call The procedure call.
	 * @throws ServiceException  If an invalid state is encountered during processing.
	 */
	@Override
	public void execute(ProcedureCall call) throws ServiceException {
		super.init(call);
		final Session source = (Session)call.getObject("connection");
		source.setValue("createschema", "CreateSchema");
		final String tableName = call.getParameter("tablename");
		final String dimensions = call.getParameter("dimensions");
		final String[] dims = StringUtils.split(dimensions, ",");
		final String measures = call.getParameter("measures");
		final String[] measureList = StringUtils.split(measures, ",");
		final String universe = call.getParameter("universe");
		final OutputStream onFileStream = (OutputStream)call.getObject("stream:FileStream");
		String fileName = source.getProperty("Location");
		// WriteToFile defaults to true, so Location is required unless the caller turns disk
		// writes off.
		final boolean diskwrite = StringUtils.isTrue(call.getParameter("WriteToFile"), true);
		// A missing or unparsable FileStreamIndex becomes -1.
		final int onFileIndex = StringUtils.parseInt(call.getParameter("FileStreamIndex"), -1);
		if (diskwrite)	{
			if (StringUtils.isEmpty(fileName))
				throw new ServiceException("CreateSchema", "The connection property Location is required when using CreateSchema stored procedure!");
			
			source.setValue("diskio", "CreateSchema");
		}
		final UniverseRequest requestExtract = TaskFilter.resolveUniverse(call, universe, true);
		String universeId = requestExtract.getProperty("other:universeid");
		final UniverseInfo universeInfo = buildTable(universeId);
		final ItemMap itemList = TaskFilter.resolveItemsSource(call, requestExtract.getUniverseName());
		final String dimension[] = new String[dims.length];
		for (int i = 0; i < dims.length; i++) {
			// Each requested dimension or measure name is looked up in the universe's items and
			// replaced by its other:itemid.
			dimension[i] = itemList.get(dims[i]).getProperty("other:itemid");
		}
		final String measure[] = new String[measureList.length];
		for (int i = 0; i < measureList.length; i++) {
			measure[i] = itemList.get(measureList[i]).getProperty("other:itemid");
		}
		final ColumnInfo columns[] = UniverseUtil.buildItemColumns(source, universeInfo, dimension, measure);
		final UniverseRequest request = buildUniverseRequest(tableName, universeInfo);
		final ArrayList partitions = partition(createSchema(request, columns));
		// A FileStream without an index stops the call and lists the valid indexes, one line per
		// partition, for example "Index=0 Columns=a, b, ".
		if (onFileStream != null && onFileIndex == -1)	{
			final StringBuilder sb = new StringBuilder();
			sb.append("FileStreamIndex acceptable values:\n");
			int i = 0;
			for (Iterator itr = partitions.iterator(); itr.hasNext();) {
		        final SchemaPart part = (SchemaPart)itr.next();
		        final StringBuilder sbForm = new StringBuilder();
				final ColumnInfo parts[] = part.columnsFor(columns);
				for (int p = 0; p < parts.length; p++) {
					sbForm.append(parts[p].getName() + ", ");
		        }
				sb.append("Index=" + i + " Columns=" + sbForm + "\n");
				i++;
			}
			throw new ServiceException("500", sb.toString());	}
		int i = 0;
		for (Iterator itr = partitions.iterator(); itr.hasNext(); i++) {
			final SchemaPart part = (SchemaPart)itr.next();
			// A suffix is added only when there are several partitions. For example, table "Sales"
			// with two partitions gives "Sales_" plus each part's suffix.
			final String partTableName = StringUtils.normalizeName(tableName + (partitions.size() > 1 ? "_" + part.getSuffix() : ""));
			final String filePath = StringUtils.joinPath(fileName, partTableName + ".rsd");
			final String txt = TaskFilter.buildSelectQuery(withTableName(request, partTableName), part.columnsFor(columns), "sapbusinessobjectsbiadoSelect", null, null, null, null);
			// A disk write takes precedence. Only the partition at FileStreamIndex goes to the
			// stream, and every other case returns the text as FileData.
			if (diskwrite)
			{
				FileUtil.writeFile(new FileOptions(null, false), txt, filePath, 2, false);
				call.setOutput("SchemaFile", filePath);
			} else
			if (onFileStream != null && i == onFileIndex)
			{
				try {
					onFileStream.write(StringUtils.toBytes(txt));
				} catch (IOException ex) {
					throw new ServiceException("500", "Could not write the schema to FileStream: " + ex.getMessage());
				}
			}
			else
			{
				call.setOutput("FileData", StringUtils.encodeString(txt));
			}
			// One output row is committed per partition.
			call.setOutput("Success", "true");
			call.commit();
		}
	}

	@Override
	public String getName() {
		return null;
	}
}
