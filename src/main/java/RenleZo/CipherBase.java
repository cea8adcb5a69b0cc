package RenleZo;

// The base of the library's ciphers.
abstract class CipherBase {
}
