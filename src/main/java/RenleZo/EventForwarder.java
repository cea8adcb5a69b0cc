/*
 * Wraps an optional EventListener and relays each logging call to it unchanged, dropping the call
 * when no listener was given. It also owns a ConfigEngine that the constructor builds with verbose
 * output off, log and debug levels at zero and empty log and debug file names. getSetting reads
 * named values from that engine.
 */
package RenleZo;

/**
  * EventForwarder takes an event listener and forwards the logging events to the callers listener. Also retrieves settings.
  *
  *
  */
public class EventForwarder implements EventListener {
	
	/**
	 * Created once in the three-argument constructor; getSetting reads its settings from here.
	 */
	private ConfigEngine config = null;

	/**
	 * May be null; each forwarding method checks it first, so events sent without a listener are
	 * discarded silently.
	 */
	private EventListener listener = null;

	/**
	 * With no listener, every event sent to this forwarder is dropped.
	 */
	public EventForwarder() {
		this(null);
	}

	public EventForwarder(EventListener listener) {
		this(listener, null);
	}

	public EventForwarder(EventListener listener, Object owner) {
		this.listener = listener;
		try {
			// The engine receives this forwarder and an owner; when no owner is passed, the
			// forwarder itself stands in as owner.
			this.config = new ConfigEngine( this, owner!=null?owner:this );
			// The setters below run while initializing is true, and it is reset to false after
			// them even when a ParseException was swallowed.
			this.config.initializing = true;
			this.config.setVerbose( false );
			this.config.setLogLevel( 0 );
			this.config.setLogFile("");
			this.config.setDebugLevel(0);
			this.config.setDebugFile("");
		}
		catch(ParseException ignore) {
		}
		this.config.initializing = false;
	}

	/** Retrieve a setting from the config engine.
	  */
	
	public String getSetting(String name) {
		try {
			return this.config.getSetting(name);
		}
		catch(ParseException pe) {
			// The ParseException is wrapped because getSetting declares no checked exceptions, so
			// the wrapper must be unchecked.
			throw new RuntimeWrapperException(pe);
		}
	}

	@Override
	public void logError(String message, String message_class, int message_number, String program_name) {
		if(this.listener!=null) {
			listener.logError(message, message_class, message_number, program_name);
		}
	}

	@Override
	public void logWarning(String message, String message_class, String program_name) {
		if(this.listener!=null) {
			listener.logWarning(message, message_class, program_name);
		}
	}

	@Override
	public void flush() {
		if(listener!=null) {
			listener.flush();
		}
	}

	@Override
	public void logInfo(String message, String message_class, int message_number, String program_name) {
		if(listener!=null) {
			listener.logInfo(message, message_class, message_number, program_name);
		}
	}

	@Override
	public void log(int timestamp, String msgid) {
		if(listener!=null) {
			listener.log( timestamp, msgid );
		}
	}
	
	@Override
	public void logEntry(String msgid, String module_name) {
		if(listener!=null) {
			listener.logEntry( msgid, module_name );
		}
	}


	@Override
	public void logTrace(String message, String message_class, String message_number, String program_name) {
		if(listener!=null) {
			listener.logTrace( message, message_class, message_number, program_name );
		}
	}
	
	@Override
	public void logNote(String message, String message_class, String program_name) {
		if(listener!=null) {
			listener.logNote(message, message_class, program_name);
		}
	}
	
	@Override
	public void logStep(String message, String message_class, String program_name) {
		if(listener!=null) {
			listener.logStep(message, message_class, program_name);
		}
	}

	@Override
	public void logText(String program_name) {
		if(listener!=null) {
			listener.logText(program_name);
		}
	}
	
	@Override
	public void logDetail(String text, String title, String class_name, String program_name) {
		if(listener!=null) {
			listener.logDetail(text, title, class_name, program_name);
		}
	}

	@Override
	public void logRecord(int context_id, String event_id, int message_number, String message_class, String message, 
						 String timestamp,  String context_object, int order) {
		if(listener!=null) {
			listener.logRecord(context_id, event_id, message_number, message_class, message, timestamp,
											context_object, order);
		}
	}
}
