package RenleZo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// A call of a stored procedure: its parameters, its objects (the connection, streams) and the rows it outputs.
public class ProcedureCall {
    /**
     * Parameter names match whatever their case.
     */
    public final Map<String, String> parameters = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    public final Map<String, Object> objects = new HashMap<>();
    public final List<Map<String, String>> results = new ArrayList<>();
    private Map<String, String> output = new LinkedHashMap<>();

    public ProcedureCall(Session session) {
        // A null session leaves no connection object.
        if (session != null)
            objects.put("connection", session);
    }

    String getParameter(String name) {
        return parameters.get(name);
    }

    Object getObject(String name) {
        return objects.get(name);
    }

    void setOutput(String name, String value) {
        output.put(name, value);
    }

    Map<String, String> current() {
        return output;
    }

    /**
     * The committed map is kept as it is, and later setOutput calls fill a fresh one.
     */
    void commit() {
        results.add(output);
        output = new LinkedHashMap<>();
    }
}
