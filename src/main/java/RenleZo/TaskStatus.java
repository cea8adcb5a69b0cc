package RenleZo;

/**
 * Represents a Status in the StatusStack.
 * 
 */
public class TaskStatus extends StatusEntry {
	/** phase of task described by this object. */
	TaskPhase status = null;

	/** text describing status. */
	String label = "";

	/** description of the status. */
	String description = "";

	/** status code. */
	int code = 0;

	/** the source. */
	String source = "";

	/** extra detail about this status. */
	String detail = "";

	/** progress. */
	int progress = 0;

	/** status as clear text. */
	String message = "Available."; // default message

	/** a pointer to the statusStack that owns this status. */
	StatusStack owner = null;

	/**
	 * Constructor.
	 * 
	 * @param owner
	 *            StatusStack
	 */
	public TaskStatus(StatusStack owner) {
		super();
		this.source = "";
		this.status = null;
		this.description = "";
		this.label = "";
		this.code = 0;
		this.owner = owner;
	}

	/**
	 * Constructor.
	 * 
	 */
	public TaskStatus() {
		// Without an owner, the owner field stays null.
		this(null);
	}

	/**
	 * @see java.lang.Object#equals(Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality compares only the phase, by identity, and a TaskStatus also equals its bare
		// TaskPhase.
		if (obj instanceof TaskStatus)
			return this.status == ((TaskStatus) obj).status;
		else if (obj instanceof TaskPhase)
			return this.status == obj;
		return false;
	}

	/**
	 * @see StatusEntry#hashCode()
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
