package RenleZo;

class StatusEntry implements Cloneable {
}
