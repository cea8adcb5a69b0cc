package RenleZo;

// What one session holds for its owner until it is released.
class SessionState {
    final Object owner;
    boolean released;

    SessionState(Object owner) {
        this.owner = owner;
    }

    /**
     * Only marks the state released; the owner stays referenced.
     */
    void release() {
        released = true;
    }
}
