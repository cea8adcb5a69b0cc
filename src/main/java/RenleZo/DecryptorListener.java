package RenleZo;

// What SecureDecryptor reports to; it has no events.
interface DecryptorListener {
}
