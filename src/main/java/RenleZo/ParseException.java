package RenleZo;

class ParseException extends CodedException {
    /**
     * The code is numeric here, unlike the string codes of StackException.
     */
    ParseException(int code, String message) {
        super(code, message);
    }
}
