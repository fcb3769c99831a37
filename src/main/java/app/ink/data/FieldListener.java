/*
 * Receives a FieldInfo when a field is activated, selected or changes value.
 */
package app.ink.data;

public interface FieldListener {
    void onFieldActivated(FieldInfo info);

    void onFieldSelected(FieldInfo info);

    void onFieldValueChanged(FieldInfo info);
}
