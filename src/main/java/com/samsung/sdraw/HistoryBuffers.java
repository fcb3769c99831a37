package com.samsung.sdraw;

import java.util.LinkedList;

/**
 * A snapshot of a session's history taken when the memo is saved: the objects and undo entries
 * moved out of the scene, and the redo entries.
 */
public class HistoryBuffers {
    public CanvasSettingHost host;
    public LinkedList<CanvasObject> objects;
    public LinkedList<TextSource> entries;
    public LinkedList<TextSource> savedRedoCommands;

    public HistoryBuffers(CanvasSettingHost host) {
        this.host = host;
    }
}
