package udk.android.reader.pdf.quiz;

import app.ink.data.ComboBoxField;
import udk.android.reader.pdf.annotation.Annotation;

/**
 * An ink-linked answer being edited: the annotation touched (a combo widget whose options are ink
 * strokes on the page) and what records the option picked.
 */
public final class InkEditState {
    /** Records the option picked (its index) as the field's choice. */
    public interface FormUpdater {
        void update(ComboBoxField field, int index);
    }

    public Annotation activeAnnotation;
    /** By default the field takes the option: its index (which the widget draws its line to) and its value. */
    public FormUpdater formUpdater = new FormUpdater() {
        @Override
        public void update(ComboBoxField field, int index) {
            field.flags = index;
            if (field.options != null && index < field.options.size()) field.value = field.options.get(index).exportValue;
        }
    };
}
