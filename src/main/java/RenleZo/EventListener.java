package RenleZo;

interface EventListener {
    void logError(String message, String message_class, int message_number, String program_name);

    void logWarning(String message, String message_class, String program_name);

    void flush();

    void logInfo(String message, String message_class, int message_number, String program_name);

    /**
     * timestamp is an int here, while logRecord takes it as a String.
     */
    void log(int timestamp, String msgid);

    void logEntry(String msgid, String module_name);

    /**
     * message_number is a String here, unlike in logError and logInfo.
     */
    void logTrace(String message, String message_class, String message_number, String program_name);

    void logNote(String message, String message_class, String program_name);

    void logStep(String message, String message_class, String program_name);

    void logText(String program_name);

    void logDetail(String text, String title, String class_name, String program_name);

    void logRecord(int context_id, String event_id, int message_number, String message_class, String message,
            String timestamp, String context_object, int order);
}
