/*
 * Abstract base for reply handlers. Subclasses implement parsing, field handlers, entries and
 * execution, while the base only stores the header flag, the attached processor and the URL given
 * through its setters.
 */
package RenleZo;

abstract class ResponseHandler {
	
	public abstract ParseResult parse(ResponseInput input) throws Exception;
	
	public abstract void set(String name, FieldHandler handler);
	
	public abstract void execute() throws Exception;

	public abstract void add(HandlerEntry entry);

	// whether the reply's headers go into the output, from the processor attached
	boolean includeHeaders;
	HttpRequestProcessor processor;
	String url;

	public void setIncludeHeaders(boolean include) {
		includeHeaders = include;
	}

	public void attach(HttpRequestProcessor processor) {
		this.processor = processor;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
