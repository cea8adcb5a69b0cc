package RenleZo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// The context of a task that builds records: its configuration, the record being built and those pushed.
public class TaskContext extends ServiceContext {
    private final XmlElement configuration = new XmlElement();
    private final XmlElement output = new XmlElement();
    public final List<Map<String, String>> records = new ArrayList<>();

    public TaskContext(Session session, String tableName) {
        super(session, tableName);
    }

    XmlElement createElement() {
        return new XmlElement();
    }

    public XmlElement getConfiguration() {
        return configuration;
    }

    XmlElement getOutput() {
        return output;
    }

    void setField(String name, String value) {
        output.set(name, value);
    }

    void pushRecord() {
        // Copies the current values, so later setField calls leave pushed records alone; output is
        // never cleared, so the next record keeps every field not set again.
        records.add(new LinkedHashMap<>(output.getValues()));
    }

    // Runs the request, logged on as the session, and hands each row to the handler.
    void runTask(RestRequestTask task, XmlElement properties, TaskResultHandler handler) throws StackException {
        // Builds a new connection definition from the session on every call; rows reach the
        // handler one at a time, in the order the task returns them.
        for (XmlElement row : task.run(BaseTask.connect(new ConnectionDefinition(session)).client, properties))
            handler.handleTaskResult(row);
    }
}
