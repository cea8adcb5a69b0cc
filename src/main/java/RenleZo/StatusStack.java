package RenleZo;

// The stack that owns task statuses.
class StatusStack {
}
