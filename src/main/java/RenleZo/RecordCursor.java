package RenleZo;

// The records of an open query, read one batch at a time.
interface RecordCursor {
    /**
     * The number of records read in one batch.
     */
    void setBatchSize(int size);

    void setTimeout(int seconds);

    void setListener(CursorListener listener);

    boolean isEof();

    // Moves to the next record, waiting up to timeout (-1: as long as it takes); false when there is none.
    boolean next(int timeout) throws StackException;

    XmlElement current();
}
