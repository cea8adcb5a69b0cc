package RenleZo;

final class ErrorFactory {
    private ErrorFactory() {
    }

    static ServiceException create(String code, String message, Object... args) {
        // Without args the message is kept as it is, so its quotes and braces need no escaping.
        return new ServiceException(code, args.length == 0 ? message : java.text.MessageFormat.format(message, args));
    }
}
