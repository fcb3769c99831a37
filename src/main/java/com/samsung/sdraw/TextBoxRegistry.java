package com.samsung.sdraw;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Text objects waiting to have their layout measured off the drawing thread, and whether the
 * worker (RegistryRunnable) is running.
 */
public final class TextBoxRegistry {
    public static final class Holder {
        public static final TextBoxRegistry INSTANCE = new TextBoxRegistry();
    }

    public final ConcurrentLinkedQueue<TextObject> pending = new ConcurrentLinkedQueue<TextObject>();
    public volatile boolean started;
}
