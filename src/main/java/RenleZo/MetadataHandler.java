package RenleZo;

// Answers the metadata requests of a connector.
class MetadataHandler {
}
