package RenleZo;

// Hands a reply to its handler once the header the service requires, if any, is in it; else keeps the error.
class HeaderValidator {
    private final ResponseHandler callback;
    private final String requiredHeader;
    String charset;
    StackException error;

    HeaderValidator(ResponseHandler callback, HttpRequestProcessor processor, String requiredHeader) {
        this.callback = callback;
        this.requiredHeader = requiredHeader;
        // Registers itself so that HttpRequestProcessor.execute calls receive after a reply below
        // status 400.
        processor.handler = this;
    }

    void setCharset(String charset) {
        this.charset = charset;
    }

    void receive(HttpRequestProcessor processor) {
        // Response headers are stored lower-case, so the required name is lowered too; an empty
        // name skips the check.
        if (!StringUtils.isEmpty(requiredHeader) && !processor.getResponseHeaders().containsKey(requiredHeader.toLowerCase())) {
            error = new ServiceException("500", "The response has no " + requiredHeader + " header.");
            return;
        }
        try {
            callback.parse(new ResponseInput(processor.body));
        } catch (StackException e) {
            error = e;
        } catch (Exception e) {
            error = new ServiceException("500", StringUtils.getMessage(e));
        }
    }
}
