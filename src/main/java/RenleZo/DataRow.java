package RenleZo;

import java.util.LinkedHashMap;

// One row of a query's data: values by column name.
public class DataRow extends LinkedHashMap<String, String> {
}
