package RenleZo;

// The caller's listener of LogAdapter.
interface LogWriter extends LogListener {
}
