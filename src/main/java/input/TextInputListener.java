package input;

/** The text being typed into an annotation (a free-text box or a text field). */
public interface TextInputListener {
    void setText(String text);

    String getText();

    void setPlaceholder(String placeholder);

    void setCursorPosition(int cursorPosition);

    int getCursorPosition();

    void beginEditing();

    void endEditing();

    boolean validateInput(int inputIndex, String inputText);

    void setTextContent(String text);

    boolean isMultiLine();

    int getCombCount();
}
