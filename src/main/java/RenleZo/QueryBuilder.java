package RenleZo;

/**
 * Defines a query to perform against a scope.
 */

class QueryBuilder {
	private String name = null;

	private boolean flag = false;

	private QueryFilter filter = null;

	private QuerySource source = null;

	/**
	 * Sets the name and marks the flag.
	 * 
	 * @param name
	 *            the name
	 * 
	 * @return this builder
	 */
	public QueryBuilder withName(String name) {
		this.name = name;
		// This always sets flag to true; withNameAndFlag is the only way to set it false with a
		// name.
		this.flag = true;
		return this;
	}

	/**
	 * Sets the name and the flag.
	 * 
	 * @param name
	 *            the name
	 * @param flag
	 *            the flag
	 * 
	 * @return this builder
	 */
	public QueryBuilder withNameAndFlag(String name, boolean flag) {
		this.name = name;
		this.flag = flag;
		return this;
	}

	/**
	 * Sets the filter the query is built from.
	 * 
	 * @param filter
	 *            the filter
	 * 
	 * @return this builder
	 */
	public QueryBuilder withFilter(QueryFilter filter) {
		this.filter = filter;
		return this;
	}

	/**
	 * Sets the source that replaces the filter's own.
	 * 
	 * @param source
	 *            the source
	 * 
	 * @return this builder
	 */
	public QueryBuilder withSource(QuerySource source) {
		this.source = source;
		return this;
	}

	/**
	 * Builds the query.
	 * 
	 * @return QueryFilter
	 */
	public QueryFilter build() {
		QueryFilter query = null;
		// A set name replaces the filter's own name, and source replaces the filter's source only
		// for SourceFilter and SourceScopedFilter. A ScopedFilter without a name is returned as is
		// if it has no base; otherwise it is rebuilt from its condition, scope and attributes
		// only.
		if (filter instanceof ScopedFilter) {
			if (name != null)
				query = new ScopedFilter(((ScopedFilter) filter)
						.getCondition(), name, ((ScopedFilter) filter)
						.getScope(), flag,
						((ScopedFilter) filter).getAttributes());
			else if (!((ScopedFilter) filter).hasBase())
				query = filter;
			else
				query = new ScopedFilter(((ScopedFilter) filter)
						.getCondition(), ((ScopedFilter) filter)
						.getScope(), ((ScopedFilter) filter).getAttributes());
		} else if (filter instanceof SourceFilter)
			query = new SourceFilter(source != null ? source
					: ((SourceFilter) filter).getSource());
		else if (filter instanceof SourceScopedFilter) {
			// flag is passed on only when a name is given.
			if (name != null)
				query = new SourceScopedFilter(
						source != null ? source
								: ((SourceScopedFilter) filter).getSource(),
						((SourceScopedFilter) filter).getCondition(), name, null,
						flag);
			else
				query = new SourceScopedFilter(
						source != null ? source
								: ((SourceScopedFilter) filter).getSource(),
						((SourceScopedFilter) filter).getCondition());
		} else if (filter instanceof NamedFilter)
			query = new NamedFilter(name != null ? name : ((NamedFilter) filter).name,
					((NamedFilter) filter).getTarget());
		else
			query = filter;
		// Other filter types, and a null filter, are returned unchanged.
		return query;
	}
}
