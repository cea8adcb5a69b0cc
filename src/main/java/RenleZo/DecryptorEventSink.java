package RenleZo;

// The caller's listener of SecureStringReader; it has no events.
interface DecryptorEventSink {
}
