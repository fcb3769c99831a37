/*
 * Passes text tool events on to the controller's external TextEventListener when one is set. For
 * text, color, size and style changes, it then has the manager rebuild the text hover icon.
 */
package hover;

import listener.TextEventListener;

/**
 * Forwards text events to the external listener and refreshes the text hover icon.
 */
public final class TextListenerForwarder implements TextEventListener {
    public final HoverPointerController owner;

    public TextListenerForwarder(HoverPointerController owner) {
        this.owner = owner;
    }

    @Override
    public final void onTextChanged(String text) {

        if (owner.textListener != null) {
            owner.textListener.onTextChanged(text);
        }

        if (owner.hoverManager != null) {
            // updateTextHoverIcon reads TextInfo from the host's controller rather than using the
            // event value, and does nothing outside tool modes 2 and 3 or before a host is set.
            owner.hoverManager.updateTextHoverIcon();
        }
    }

    @Override
    public final void onTextColorChanged(int color) {
        if (owner.textListener != null) {
            owner.textListener.onTextColorChanged(color);
        }

        if (owner.hoverManager != null) {
            owner.hoverManager.updateTextHoverIcon();
        }
    }

    @Override
    public final void onTextSizeChanged(int size) {
        if (owner.textListener != null) {
            owner.textListener.onTextSizeChanged(size);
        }

        if (owner.hoverManager != null) {
            owner.hoverManager.updateTextHoverIcon();
        }
    }

    @Override
    public final void onTextStyleChanged(int style) {
        if (owner.textListener != null) {
            owner.textListener.onTextStyleChanged(style);
        }

        if (owner.hoverManager != null) {
            owner.hoverManager.updateTextHoverIcon();
        }
    }

    /**
     * Alignment changes are only forwarded; the text icon is not rebuilt.
     */
    @Override
    public final void onTextAlignChanged(int align) {
        if (owner.textListener != null) {
            owner.textListener.onTextAlignChanged(align);
        }
    }
}
