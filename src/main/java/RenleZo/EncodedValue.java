package RenleZo;

// A value of an ASN.1 structure: its decoded value or its DER bytes, and whether it is present.
class EncodedValue {
    Object value;
    byte[] bytes;
    /**
     * present starts true, and setPresent(false) marks an absent value.
     */
    boolean present = true;

    void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    void setPresent(boolean present) {
        this.present = present;
    }
}
