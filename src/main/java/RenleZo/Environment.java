package RenleZo;

final class Environment {
    private Environment() {
    }

    // The environment variable of that name, else the system property.
    static String getProperty(String name) {
        String value = System.getenv(name);
        // An environment variable wins over a system property of the same name. The result is null
        // if neither is set.
        return value != null ? value : System.getProperty(name);
    }
}
