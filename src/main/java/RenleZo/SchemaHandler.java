package RenleZo;

// Answers the schema requests of a connector.
class SchemaHandler {
}
