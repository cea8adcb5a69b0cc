package RenleZo;

/**
 * How a reply is read: parsed as XML, or as raw text.
 */
enum ResponseType {
    XML, RAW
}
