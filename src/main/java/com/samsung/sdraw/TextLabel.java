package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the pictures the canvas and its panels use by path ("/bt_text_move.png"): the path is
 * put after the prefix given at construction and looked up among the library's own resources,
 * then among the app's assets. A picture that is found nowhere gives null.
 */
public class TextLabel {
    public final Context context;
    public final String prefix;

    public TextLabel(Context context, String prefix) {
        this.context = context;
        this.prefix = prefix == null ? "" : prefix;
    }

    public Bitmap loadBitmap(String path) {
        InputStream in = open(prefix + path);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public Bitmap getBitmap(String path) {
        return loadBitmap(path);
    }

    public Drawable loadDrawable(String path) {
        Bitmap bitmap = loadBitmap(path);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public Drawable getDrawable(String path) {
        return loadDrawable(path);
    }

    /** A nine-patch picture; one without nine-patch data is stretched as a whole. */
    public Drawable loadNinePatchDrawable(String path) {
        Bitmap bitmap = loadBitmap(path);
        if (bitmap == null) {
            return null;
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, new android.graphics.Rect(), null);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private InputStream open(String name) {
        InputStream in = TextLabel.class.getResourceAsStream(name);
        if (in == null && context != null) {
            try {
                in = context.getAssets().open(name.startsWith("/") ? name.substring(1) : name);
            } catch (IOException e) {
                in = null;
            }
        }
        return in;
    }
}
