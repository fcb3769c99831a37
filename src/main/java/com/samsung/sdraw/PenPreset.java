package com.samsung.sdraw;

import android.graphics.Bitmap;

/** A saved pen: its stored id, its values and the thumbnail of its sample stroke. */
public class PenPreset {
    public final int id;
    public final PenSettingValues values = new PenSettingValues();
    public Bitmap thumbnail;
    /** Whether the thumbnail has been drawn. */
    public boolean rendered;

    public PenPreset(int id, Bitmap thumbnail) {
        this.id = id;
        this.thumbnail = thumbnail;
    }
}
