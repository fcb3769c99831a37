package com.samsung.sdraw;

/** History entry for a stroke added to the canvas; undoing it takes the stroke back, redoing it puts it back. */
public final class AddStrokeCommand implements TextSource {
    public CanvasObject stroke;

    public AddStrokeCommand(CanvasObject stroke) {
        this.stroke = stroke;
    }

    @Override
    public final StringBuilder buildText() {
        return null;
    }
}
