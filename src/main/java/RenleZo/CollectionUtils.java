package RenleZo;

final class CollectionUtils {
    private CollectionUtils() {
    }

    static void copy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    // Wakes the threads waiting on lock; the caller holds it.
    static void signal(Object lock) {
        // notifyAll throws IllegalMonitorStateException unless the caller holds the monitor of
        // lock.
        lock.notifyAll();
    }
}
