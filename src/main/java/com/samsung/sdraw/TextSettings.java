/*
 * Holds the text tool's size, style, color, font family and alignment, checking each value as it
 * is set and then passing the change on. Each setter stores the checked value and calls Listener.
 * Then, through settingsView.owner, it refreshes the setting view, applies the setting to the host
 * CanvasView and forwards a value to the TextEventListener. setColor also moves the palette
 * selection. isFontAvailable checks names against FontSpan.fontNames for the constructor and
 * setFontFamily.
 */
package com.samsung.sdraw;

import android.graphics.Color;
import android.text.Layout.Alignment;

import listener.TextEventListener;

/**
 * Holds text styling parameters (size, style, color, font family, alignment) and notifies listeners.
 */
public final class TextSettings {
	
	/**
	 * Listener for text settings changes.
	 */
    public static interface Listener {
        void onStyleChanged();

        void onColorChanged();

        void onFontChanged();

        void onSizeChanged();

        void onAlignmentChanged();
    }
    
    /**
     * Dark grey with red, green and blue 19 each, fully opaque.
     */
    public static final int DEFAULT_COLOR = Color.rgb(19,19,19);
    public static final int DEFAULT_SIZE = 10;
    public static Alignment DEFAULT_ALIGNMENT = Alignment.ALIGN_NORMAL;

    /**
     * Local observer, called before any settings view step.
     */
    public Listener listener;
    public AbstractSettingView.PenSettingsCallback settingsView;

    /**
     * Starts at 10, inside the [5, 20] range that setSize enforces.
     */
    public int size = 10;
    /**
     * setStyle keeps this within 0 to 7.
     */
    public int style = 0;
    public int color = DEFAULT_COLOR;
    /**
     * Null when no known family is chosen; setFontFamily stores null for names not in
     * FontSpan.fontNames.
     */
    public String fontFamily = null;
    public Alignment alignment = DEFAULT_ALIGNMENT;

    public TextSettings() {
        if (!isFontAvailable(null)) {
            fontFamily = null;
        }

        // Looks for a sans font in the system fonts directory; the result is not used.
        java.io.File fontsDir = new java.io.File("/system/fonts/");
        java.io.File[] fontFiles = fontsDir.listFiles();
        if (fontFiles != null) {
            for (java.io.File fontFile : fontFiles) {
                if (fontFile.getName().endsWith("Sans.ttf")) {
                    break;
                }
            }
        }
    }

    /** Width of a wide character ("W") at the text size, for the smallest text box. */
    public final int getCharWidth() {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setTextSize(size);
        // Rounds up, so a measured 9.2 returns 10.
        return (int) Math.ceil(paint.measureText("W"));
    }

    public final int getSize() {
        return size;
    }

    /**
     * Every setter runs the same chain: local listener, settings view refresh, tool action, then
     * the text event listener. The code given to CanvasView.applyTextSetting names the property: 0
     * color, 1 size, 2 font, 3 style, 4 alignment.
     */
    public final void setAlignment(Alignment value) {
        this.alignment = value;
        if (this.listener != null) {
            this.listener.onAlignmentChanged();
        }

        AbstractSettingView.PenSettingsCallback settingsView = this.settingsView;
        if (settingsView != null) {
            settingsView.owner.refreshTextSettings();

            // hostView must be a CanvasView, or the cast throws ClassCastException.
            if (settingsView.owner.settingHost != null) {
                ((CanvasView) settingsView.owner.settingHost.hostView).applyTextSetting(settingsView.owner.textSetting, 4);
            }

            AbstractSettingView.SettingChangedListener changeListener = settingsView.owner.settingChangedListener;
            // Only the event listener step is skipped here; the earlier steps have already run.
            if (changeListener == null) {
                return;
            }
            TextEventListener textEventListener = changeListener.getTextEventListener();
            if (textEventListener != null) {
                // The listener receives the alignment converted by SObjectUtil.alignmentToValue,
                // not the enum.
                int alignedValue = SObjectUtil.alignmentToValue(this.alignment);
                textEventListener.onAlignmentChanged(alignedValue);
            }
        }
    }

    public final void setColor(int value) {
        // Alpha is forced to 255: 0x80FF0000 is stored as 0xFFFF0000.
        this.color = Color.argb(255, Color.red(value), Color.green(value), Color.blue(value));

        if (this.listener != null) {
            this.listener.onColorChanged();
        }

        AbstractSettingView.PenSettingsCallback settingsView = this.settingsView;
        if (settingsView != null) {
            settingsView.owner.refreshTextSettings();

            if (settingsView.owner.settingHost != null) {
                ((CanvasView) settingsView.owner.settingHost.hostView).applyTextSetting(settingsView.owner.textSetting, 0);
            }

            // Only this setter also updates the palette selection, and it does so before the event
            // listener.
            if (this.settingsView.owner.textColorPalette != null) {
                this.settingsView.owner.textColorPalette.setSelectedColor(value);
            }

            AbstractSettingView.SettingChangedListener changeListener = this.settingsView.owner.settingChangedListener;
            if (changeListener == null) {
                return;
            }

            TextEventListener textEventListener = changeListener.getTextEventListener();
            if (textEventListener != null) {
                textEventListener.onColorChanged(value);
            }
        }
    }

    public final void setFontFamily(String family) {
        String validFamily = family;
        // Unknown names, null, and every name while fontNames is empty are stored as null.
        if (!isFontAvailable(family)) {
            validFamily = null;
        }
        this.fontFamily = validFamily;

        if (this.listener != null) {
            this.listener.onFontChanged();
        }

        AbstractSettingView.PenSettingsCallback settingsView = this.settingsView;
        if (settingsView != null) {
            settingsView.owner.refreshTextSettings();

            if (settingsView.owner.settingHost != null) {
                ((CanvasView) settingsView.owner.settingHost.hostView).applyTextSetting(settingsView.owner.textSetting, 2);
            }

            AbstractSettingView.SettingChangedListener changeListener = settingsView.owner.settingChangedListener;
            if (changeListener == null) {
                return;
            }

            TextEventListener textEventListener = changeListener.getTextEventListener();
            if (textEventListener != null) {
                // Sends the stored family, which may be null after the check above.
                textEventListener.onFontFamilyChanged(this.fontFamily);
            }
        }
    }

    public final void setSize(int value) {
        int clampedSize = value;

        // Clamps to [5, 20]: 3 becomes 5 and 25 becomes 20.
        if (value < 5) {
            clampedSize = 5;
        } else if (value > 20) {
            clampedSize = 20;
        }

        this.size = clampedSize;
        if (this.listener != null) {
            this.listener.onSizeChanged();
        }

        AbstractSettingView.PenSettingsCallback settingsView = this.settingsView;
        if (settingsView != null) {
            settingsView.owner.refreshTextSettings();

            if (settingsView.owner.settingHost != null) {
                ((CanvasView) settingsView.owner.settingHost.hostView).applyTextSetting(settingsView.owner.textSetting, 1);
            }

            AbstractSettingView.SettingChangedListener changeListener = settingsView.owner.settingChangedListener;
            if (changeListener == null) {
                return;
            }

            TextEventListener textEventListener = changeListener.getTextEventListener();
            if (textEventListener != null) {
                textEventListener.onSizeChanged(value);
            }
        }
    }

	public final void setStyle(int newStyle) {
        int normalizedStyle = newStyle;

        // Out-of-range values reset to 0 rather than being clamped: 8 becomes 0, while 7 stays 7.
        if (newStyle < 0 || newStyle > 7) {
            normalizedStyle = 0;
        }

        this.style = normalizedStyle;
        if (this.listener != null) {
            this.listener.onStyleChanged();
        }

        AbstractSettingView.PenSettingsCallback settingsView = this.settingsView;
        if (settingsView != null) {
            settingsView.owner.refreshTextSettings();

            if (settingsView.owner.settingHost != null) {
                ((CanvasView) settingsView.owner.settingHost.hostView).applyTextSetting(settingsView.owner.textSetting, 3);
            }

            AbstractSettingView.SettingChangedListener changeListener = settingsView.owner.settingChangedListener;
            if (changeListener == null) {
                return;
            }

            TextEventListener textEventListener = changeListener.getTextEventListener();
            if (textEventListener != null) {
                // The listener gets the style converted by SObjectUtil.styleToValue.
                int styleValue = SObjectUtil.styleToValue(this.style);
                textEventListener.onStyleChanged(styleValue);
            }
        }
    }
	
	/**
	 * Uses an exact, case-sensitive match against FontSpan.fontNames; an empty list returns false
	 * at once.
	 */
	public static boolean isFontAvailable(String family) {
		if (FontSpan.fontNames.size() == 0) {
			return false;
		}

        for (String fontName : FontSpan.fontNames) {
            if (fontName.equals(family)) {
                return true;
            }
        }

        return false;
    }
}
