package RenleZo;

abstract class ResponseHandler {
	
	public abstract ParseResult parse(ResponseInput input) throws Exception;
	
	public abstract void set(String name, FieldHandler handler);
	
	public abstract void execute() throws Exception;

	public abstract void add(HandlerEntry entry);
}
