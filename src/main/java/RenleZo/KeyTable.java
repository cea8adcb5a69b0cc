package RenleZo;

// The key schedule of the 8-byte core (AesCore).
class KeyTable {
    int[] schedule;

    void setKey(byte[] key) {
        schedule = AesCore.expandKey(key);
    }
}
