package RenleZo;

// The time now.
class Clock {
    private static final Clock INSTANCE = new Clock();

    static Clock getInstance() {
        return INSTANCE;
    }

    long epochMillis() {
        return System.currentTimeMillis();
    }

    long epochSeconds() {
        // Integer division truncates: 1999 ms gives 1 second.
        return epochMillis() / 1000;
    }
}
