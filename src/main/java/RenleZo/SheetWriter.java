package RenleZo;

// The target of queued sheet operations, handed in by the caller; they run under its lock.
abstract class SheetWriter {
    /**
     * Final and made with the writer, so every caller locks the same monitor for that writer.
     */
    final Object lock = new Object();

    abstract void startVariable(int varNum, int shtNum, int numRows, int shtVarNum);

    abstract void writeChunk(int shtNum, String colId, int crc, byte[] data, boolean varIsLastChunk, boolean isFullLongVar);

    abstract void writeText(String data, int crc, int varNum);

    abstract void writeVariable(String data, int varNum);

    abstract void writeLongChunk(int shtNum, String colId, int crc, byte[] data, boolean varIsLastChunk, boolean isFullLongVar);
}
