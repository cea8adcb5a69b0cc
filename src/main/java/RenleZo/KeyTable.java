package RenleZo;

// The key schedule of the 8-byte core (XteaCore).
class KeyTable {
    int[] schedule;

    /**
     * schedule stays null until a key is set.
     */
    void setKey(byte[] key) {
        schedule = XteaCore.expandKey(key);
    }
}
