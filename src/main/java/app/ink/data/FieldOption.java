package app.ink.data;

/**
 * The type Choice option.
 */
public final class FieldOption {

    /**
     * The export value.
     */
    public String exportValue;

    /**
     * The display text.
     */
    public String displayText;
}
