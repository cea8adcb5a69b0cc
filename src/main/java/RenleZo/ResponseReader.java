package RenleZo;

// Runs a request and reads its reply as text, or as a count.
class ResponseReader {
    String read(HttpRequestProcessor processor, String method, String charset) throws StackException {
        processor.execute(method);
        return processor.body;
    }

    int count(HttpRequestProcessor processor, String method) throws StackException {
        // A reply that is not a number after trimming counts as 0.
        return StringUtils.parseInt(read(processor, method, null).trim(), 0);
    }
}
