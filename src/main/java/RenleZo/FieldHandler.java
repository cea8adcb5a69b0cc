package RenleZo;

// Takes the value of one field of a reply.
interface FieldHandler {
    void handle(String name, String value) throws Exception;
}
