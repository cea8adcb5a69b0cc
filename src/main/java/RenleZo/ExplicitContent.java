package RenleZo;

// Content tagged [0] EXPLICIT in a ContentInfo.
class ExplicitContent extends EncodedValue {
}
