package RenleZo;

enum Decision {
    YES, NO
}
