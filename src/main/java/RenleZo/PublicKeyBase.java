package RenleZo;

// The base of OpenPGP public-key records.
abstract class PublicKeyBase {
}
