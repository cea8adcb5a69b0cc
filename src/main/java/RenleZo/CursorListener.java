package RenleZo;

// Told of each record a cursor reads.
interface CursorListener {
    void onRecord(XmlElement record);
}
