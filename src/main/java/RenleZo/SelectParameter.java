/*
 * A template action that evaluates one value and runs each child CaseAction matching it, or its
 * fallback action when none ran. The constructor requires exactly one of the value and attr
 * attributes. execute keeps this action pushed on the context stack for the whole run and pops it
 * on every exit.
 */
package RenleZo;

import java.util.Enumeration;

/**
 * This class handles select parameters.
 * 
 */
public class SelectParameter implements Action, ChildContainer {
	static final PrefixedNameResolver NAME_RESOLVER = new PrefixedNameResolver(
			"select", "rsb:select", "api:select", "arc:select", "switch");

	private String name = null;

	private Expression valueParam, attrParam;

	private FallbackAction fallback;

	private RequestInfo info;

	/**
	 * Constructor.
	 * 
	 * @param request
	 *            RequestInfo
	 * @throws TemplateException
	 */
	public SelectParameter(RequestInfo request) throws TemplateException {
		info = request;
		name = NAME_RESOLVER.resolve(info);
		// pull value="" or attr="" attributes
		int count = 0;
		// Attribute names are compared case-insensitively, any other attribute stops construction,
		// and a repeated attribute replaces the earlier expression.
		for (Enumeration e = info.attributes.elements(); e
				.hasMoreElements(); count++) {
			Attribute p = (Attribute) e.nextElement();
			String key = p.getName();
			String val = p.getValue();
			if (key.equalsIgnoreCase("value"))
				valueParam = new Expression(val, info);
			else if (key.equalsIgnoreCase("attr"))
				attrParam = new Expression(val, info);
			else
				throw new TemplateException(getName(),
						"Unknown attribute " + key + ".", info);
		}
		if (valueParam == null && attrParam == null)
			throw new TemplateException(getName(),
					"The parameter value OR attr must be specified for "
							+ getName() + ".", info);

		if (valueParam != null && attrParam != null)
			throw new TemplateException(getName(),
					"Both value OR attr cannot be specified for " + getName()
							+ ".", info);
	}

	/**
	 * @see Action#execute(ExecutionContext)
	 */
	@Override
	public void execute(ExecutionContext context) throws StackException {
		boolean ranAcceptable = false;

		context.setLocation(info.location);
		context.push(this);

		try {
			String pred = evaluate(this, context);
			// An AbortException from a case or from the fallback ends the selection without an
			// error.
			try {
				// run every child case matching the value, else the fallback
				if (pred != null) {
					for (Enumeration e = info.getChildren().elements(); e.hasMoreElements();) {
						RequestInfo f = (RequestInfo) e.nextElement();
						if (f.action instanceof CaseAction) {
							CaseAction sf = (CaseAction) f.action;
							if (sf.matches(pred, context)) {
								try {
									sf.execute(context);
									ranAcceptable = true;
								} catch (BreakException sfe) {
									ranAcceptable = true;
								}
							}
						}
					}
				}
				if (!ranAcceptable && fallback != null)
					fallback.execute(context);
			} catch (AbortException ie) {
			}
		} catch (StackException se) {
			// Other stack errors are reported against this action and then rethrown.
			context.reportError(this, se);
			throw se;
		} finally {
			context.pop(this);
		}
	}

	/**
	 * Method evaluate.
	 * 
	 * @param node
	 *            SelectParameter
	 * @param context
	 *            ExecutionContext
	 * 
	 * @return String
	 * 
	 * @exception StackException
	 */
	public static String evaluate(SelectParameter node, ExecutionContext context)
			throws StackException {
		String pred = null;
		if (node.valueParam != null)
			pred = node.valueParam.evaluate(context);
		else {
			String attr = node.attrParam.evaluate(context);
			// qualified attribute name?
			int dot = attr.indexOf('.');
			// With a dot, the text before it names the scope, so "req.id" reads id from scope req.
			// Without one, dot is -1 and substring(0) passes the whole name to the current scope.
			if (dot != -1)
				pred = context.getScope(
						attr.substring(0, dot)).getValue(
						attr.substring(dot + 1));
			else
				pred = context.getCurrentScope().getValue(
						attr.substring(dot + 1));
		}
		return pred;
	}

	/**
	 * @see ChildContainer#addChild(RequestInfo)
	 */
	@Override
	public void addChild(RequestInfo child) {
		// A fallback child is removed from the children so execute never treats it as a case, and
		// a later fallback replaces an earlier one.
		if (child.action instanceof FallbackAction) {
			info.removeChild(child);
			fallback = (FallbackAction) child.action;
		}
	}

	/**
	 * @see Action#getName()
	 */
	public String getName() {
		return name;
	}
}
