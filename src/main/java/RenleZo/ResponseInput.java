package RenleZo;

// The body of a reply that a ResponseHandler parses.
class ResponseInput {
    /**
     * The whole reply text, fixed once the input is made.
     */
    final String body;

    ResponseInput(String body) {
        this.body = body;
    }
}
