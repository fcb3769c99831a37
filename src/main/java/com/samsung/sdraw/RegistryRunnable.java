/*
 * Drains the registry's pending queue, recomputing bounds for each text object whose content has a
 * layout, with the registry's started flag set during the drain.
 */
package com.samsung.sdraw;

/** Works through the text objects queued in the registry, computing each one's bounds. */
public final class RegistryRunnable implements Runnable {
    public final TextBoxRegistry registry;

    public RegistryRunnable(TextBoxRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void run() {
        registry.started = true;
        try {
            TextObject textObject;
            while ((textObject = registry.pending.poll()) != null) {
                if (textObject.content != null && textObject.content.layout != null) {
                    textObject.content.layout.getHeight();
                    textObject.updateBounds();
                }
            }
        } finally {
            // Reset in finally, so a throw from updateBounds still clears the flag.
            registry.started = false;
        }
    }
}
