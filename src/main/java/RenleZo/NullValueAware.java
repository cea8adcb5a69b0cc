package RenleZo;

// Takes the text that stands for a null value.
interface NullValueAware {
    /**
     * Implementations may reject the text by throwing any exception.
     */
    void setNullValue(String value) throws Exception;
}
