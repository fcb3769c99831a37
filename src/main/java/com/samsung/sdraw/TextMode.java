package com.samsung.sdraw;

/** The session's text tool: the text box being edited and committing it into the scene. */
public class TextMode {
    /** Told about the text tool's selection. */
    public interface Listener {
    }

    public Listener listener;
    /** The text object the open text box edits, or null. */
    public TextObject currentText;

    /** Puts the edited text object into the scene (once) and redraws the layers. */
    public final void commit(CanvasSession session) {
        if (currentText == null || session.sceneData == null) {
            return;
        }
        if (!session.sceneData.objects.contains(currentText)) {
            session.sceneData.addSprite(currentText, true);
        }
        currentText = null;
        session.redraw(true);
        session.notifyChanged();
    }
}
