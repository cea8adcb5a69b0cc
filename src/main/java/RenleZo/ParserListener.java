package RenleZo;

// The caller's listener of ForwardingParser.
interface ParserListener extends ParserEvents {
}
