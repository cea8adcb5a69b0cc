package RenleZo;

// What sending a request gave: its processor, and the body or count read.
class ExecutionResult {
    HttpRequestProcessor processor;
    String body;
    int count;
}
