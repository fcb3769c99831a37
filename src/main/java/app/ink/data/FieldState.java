package app.ink.data;

/**
 * Accessors read a field's size, index, object number and flag, and setters change its index,
 * required state and page.
 */
public interface FieldState {
    /* 서식 - 읽기 */

    /**
     * Gets the size.
     *
     * @return the size
     */
    int getSize();

    /**
     * Gets the index.
     *
     * @return the index
     */
    int getIndex();

    /**
     * Gets the object number.
     *
     * @return the object number
     */
    int getObjectNumber();

    /**
     * Checks if is flag set.
     *
     * @return true, if is flag set
     */
    boolean isFlagSet();

    /**
     * Gets the field.
     *
     * @return the field
     */
    FormField getField();

    /* 서식 - 쓰기 */

    /**
     * Sets the index.
     *
     * @param index the new index
     */
    void setIndex(int index);

    /**
     * Sets the required.
     *
     * @param required the new required
     */
    void setRequired(boolean required);

    /**
     * Sets the page.
     *
     * @param pageNo the new page
     */
    void setPage(int pageNo);
}
