package RenleZo;

class StatusEntry implements Cloneable {
	// entries of one kind compare by their phase, so they hash alike
	@Override
	public int hashCode() {
		// Depends only on the class, so every instance of one subclass collides.
		return getClass().hashCode();
	}
}
