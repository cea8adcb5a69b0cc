package RenleZo;

final class Defaults {
    private Defaults() {
    }

    // The default of a session setting: the system property RenleZo.<name>, if set.
    static String get(String name) {
        // This is null when the property is unset. For example, name Timeout reads
        // RenleZo.Timeout.
        return System.getProperty("RenleZo." + name);
    }
}
