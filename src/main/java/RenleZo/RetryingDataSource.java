package RenleZo;

/**
 * A datasource that retries a call after reconnecting when a RetryableException is the cause of a failure.
 */
public final class RetryingDataSource extends DataSourceBase implements NullValueAware, DataProvider, PageListener {

	/**
	 * When delegate is null, calls do nothing. They return true, an empty array or null, depending
	 * on the method.
	 */
	private DataProvider delegate;

	/**
	 * Creates an instance of the object.
	 *
	 * @param config The config property source.
	 * @param delegate The delegate object.
	 */
	public RetryingDataSource(PropertySource config, DataProvider delegate) {
		super(config);
		this.delegate = delegate;
	}

	@Override
	public boolean open() throws Exception {
		// A retry calls the same method again, so recordCall runs on every attempt. Repeating
		// depends on reconnect and getRetries.
		recordCall(CallType.CALL_TABLE_META);
		try {
			if (delegate == null)
				return true;
			return delegate.open();
		} catch (ServiceException ex) {
			// A retry happens only for a ServiceException with a RetryableException in its cause
			// chain and nonzero retries; any other exception propagates.
			if (StringUtils.causedBy(ex, RetryableException.class) && getRetries() != 0) {
				reconnect();
				return open();
			}
			throw ex;
		}
	}

	@Override
	public void initialize(boolean x) throws Exception {
		recordCall(CallType.CALL_TABLE_META);
		try {
			if (delegate != null)
				delegate.initialize(x);
		} catch (ServiceException ex) {
			if (!StringUtils.causedBy(ex, RetryableException.class) || getRetries() == 0)
				throw ex;
			reconnect();
			initialize(x);
		}
	}

	@Override
	public void prepare() throws Exception {
		recordCall(CallType.CALL_TABLE_META);
		try {
			if (delegate != null)
				delegate.prepare();
		} catch (ServiceException ex) {
			if (!StringUtils.causedBy(ex, RetryableException.class) || getRetries() == 0)
				throw ex;
			reconnect();
			prepare();
		}
	}

	@Override
	public void validate() throws Exception {
		recordCall(CallType.CALL_TABLE_META);
		try {
			if (delegate != null)
				delegate.validate();
		} catch (ServiceException ex) {
			if (!StringUtils.causedBy(ex, RetryableException.class) || getRetries() == 0)
				throw ex;
			reconnect();
			validate();
		}
	}

	/**
	 * Returns the delegate object.
	 */
	@Override
	public DataProvider getDelegate() throws Exception {
		return delegate;
	}

	@Override
	public void setTargetColumn(int column) throws Exception {
		recordCall(CallType.CALL_TABLE_META);
		try {
			if (delegate != null)
				delegate.setTargetColumn(column);
		} catch (ServiceException ex) {
			if (!StringUtils.causedBy(ex, RetryableException.class) || getRetries() == 0)
				throw ex;
			reconnect();
			setTargetColumn(column);
		}
	}

	@Override
	public void useSchema(SchemaNode sourceRef) throws Exception {
		// useSchema, getProcedures, getProcedureParameters, getRootNode, getColumnSet and flush
		// neither record the call nor retry.
		if (delegate != null)
			delegate.useSchema(sourceRef);
	}

	@Override
	public void reset() throws Exception {
	}

	@Override
	public CatalogInfo[] getCatalogs() throws Exception {
		recordCall(CallType.CALL_TABLE_META);
		try {
			if (delegate != null)
				return delegate.getCatalogs();
		} catch (ServiceException ex) {
			if (StringUtils.causedBy(ex, RetryableException.class) && getRetries() != 0) {
				reconnect();
				return getCatalogs();
			}
			throw ex;
		}
		// A null delegate gives an empty array here, while getProcedures, getRootNode and
		// getColumnSet return null.
		return new CatalogInfo[0];
	}

	@Override
	public SchemaInfo[] getSchemas(String index) throws Exception {
		recordCall(CallType.CALL_TABLE_META);
		try {
			if (delegate != null)
				return delegate.getSchemas(index);
		} catch (ServiceException ex) {
			if (StringUtils.causedBy(ex, RetryableException.class) && getRetries() != 0) {
				reconnect();
				return getSchemas(index);
			}
			throw ex;
		}
		return new SchemaInfo[0];
	}

	@Override
	public UniverseRequest[] getTables(String catalog, String table, String prefix, String[] path)
			throws Exception {
		recordCall(CallType.CALL_TABLE_META);
		try {
			if (delegate != null)
				return delegate.getTables(catalog, table, prefix, path);
		} catch (ServiceException ex) {
			if (StringUtils.causedBy(ex, RetryableException.class) && getRetries() != 0) {
				reconnect();
				return getTables(catalog, table, prefix, path);
			}
			throw ex;
		}
		return new UniverseRequest[0];
	}

	@Override
	public ColumnInfo[] getColumns(String catalog, String schema, String table, String colPatt) throws Exception {
		recordCall(CallType.CALL_TABLE_META);
		try {
			if (delegate != null)
				return delegate.getColumns(catalog, schema, table, colPatt);
		} catch (ServiceException ex) {
			if (StringUtils.causedBy(ex, RetryableException.class) && getRetries() != 0) {
				reconnect();
				return getColumns(catalog, schema, table, colPatt);
			}
			throw ex;
		}
		return new ColumnInfo[0];
	}

	@Override
	public ProcedureInfo[] getProcedures(String catalog, String schema, String table) throws Exception {
		if (delegate != null)
			return delegate.getProcedures(catalog, schema, table);
		return null;
	}

	@Override
	public ParameterInfo[] getProcedureParameters(String catalog, String schema, String procedure, int type)
			throws Exception {
		if (delegate != null)
			return delegate.getProcedureParameters(catalog, schema, procedure, type);
		return null;
	}

	@Override
	public IndexInfo[] getIndexes(String catalog, String schema, String table)
			throws Exception {
		recordCall(CallType.CALL_TABLE_META);
		try {
			if (delegate != null)
				return delegate.getIndexes(catalog, schema, table);
		} catch (ServiceException ex) {
			if (StringUtils.causedBy(ex, RetryableException.class) && getRetries() != 0) {
				reconnect();
				return getIndexes(catalog, schema, table);
			}
			throw ex;
		}
		return new IndexInfo[0];
	}

	@Override
	public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
		recordCall(CallType.CALL_TABLE_META);
		try {
			if (delegate != null)
				return delegate.getPrimaryKeys(catalog, schema, table);
		} catch (ServiceException ex) {
			if (StringUtils.causedBy(ex, RetryableException.class) && getRetries() != 0) {
				reconnect();
				return getPrimaryKeys(catalog, schema, table);
			}
			throw ex;
		}
		return new PrimaryKeyInfo[0];
	}

	@Override
	public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception {
		recordCall(CallType.CALL_TABLE_META);
		try {
			if (delegate != null)
				return delegate.getForeignKeys(catalog, schema, table);
		} catch (ServiceException ex) {
			if (StringUtils.causedBy(ex, RetryableException.class) && getRetries() != 0) {
				reconnect();
				return getForeignKeys(catalog, schema, table);
			}
			throw ex;
		}
		return new ForeignKeyInfo[0];
	}

	@Override
	public SchemaNode getRootNode(MetadataFilter filter) throws Exception {
		if (delegate != null)
			return delegate.getRootNode(filter);
		return null;
	}

	@Override
	public ColumnSet getColumnSet(SchemaNode parent) throws Exception {
		if (delegate != null)
			return delegate.getColumnSet(parent);
		return null;
	}

	@Override
	public TableResult query(SchemaNode reference, ColumnSelection columns, int limit) throws Exception {
		// Data calls are recorded as CALL_TABLE_DATA, and metadata calls as CALL_TABLE_META.
		recordCall(CallType.CALL_TABLE_DATA);
		try {
			if (delegate == null)
				return null;
			TableResult resultSet = delegate.query(reference, columns, limit);
			// Registering this as page listener lets onNextPage run before further pages are
			// fetched.
			if (resultSet != null)
				resultSet.setPageListener(this);
			return resultSet;
		} catch (ServiceException ex) {
			if (StringUtils.causedBy(ex, RetryableException.class) && getRetries() != 0) {
				reconnect();
				return query(reference, columns, limit);
			}
			throw ex;
		}
	}

	@Override
	public void close() throws Exception {
		recordCall(CallType.CALL_TABLE_DATA);
		try {
			if (delegate != null)
				delegate.close();
		} catch (ServiceException ex) {
			if (!StringUtils.causedBy(ex, RetryableException.class) || getRetries() == 0)
				throw ex;
			reconnect();
			close();
		}
	}

	@Override
	public void commit() throws Exception {
		// commit uses beginCall rather than recordCall.
		beginCall();
		try {
			if (delegate != null)
				delegate.commit();
		} catch (ServiceException ex) {
			if (!StringUtils.causedBy(ex, RetryableException.class) || getRetries() == 0)
				throw ex;
			reconnect();
			commit();
		}
	}

	@Override
	public void flush() throws Exception {
		if (delegate != null)
			delegate.flush();
	}

	@Override
	public void onNextPage(Object result) throws Exception {
		// _nextpage_ensureoauth defaults to true, so the token is refreshed on each new page
		// unless it is set false.
		if (StringUtils.isTrue(getProperty("_nextpage_ensureoauth"), true)) {
			refreshToken();
		}
	}

	@Override
	public void setNullValue(String value) throws Exception {
		recordCall(CallType.CALL_TABLE_DATA);
		// If the delegate is not NullValueAware, the value is dropped.
		if (delegate instanceof NullValueAware) {
			((NullValueAware) delegate).setNullValue(value);
		}
	}

}
