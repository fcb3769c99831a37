/*
 * Builds the settings panels lazily and keeps them in step with three settings objects. Each
 * get…SettingView call builds its panel once, as a hidden child of this layout, and caches it.
 * Widget listeners write straight into penSetting, textSetting or fillingSetting, and every pen
 * change ends in notifyPenSettingChanged, which hands penSetting to canvasView and tells
 * settingChangedListener. The refresh methods copy the settings back into the widgets, and do
 * nothing until the matching created flag is set. Presets are held in presetManager's two parallel
 * lists and in SettingPreferences; the constructor loads them and savePreset appends to them.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Layout;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import listener.TextEventListener;

/**
 * The canvas settings popup: four panels (pen, eraser, text, fill), each made on first use and
 * shown one at a time. The pen panel picks the pen type, size, colour and the highlighter's alpha
 * and keeps presets; the eraser panel its size; the text panel font, size, colour, style and
 * alignment; the fill panel the fill colour. Every change goes into the panel's settings objects
 * (penSetting, textSetting, fillingSetting), which the canvas listens to, so the next stroke, text
 * box or fill uses it.
 */
public abstract class AbstractSettingView extends FrameLayout {
    /** The preset list's link back to its settings view. */
    public static class EmptyPresetMarker {
        public final AbstractSettingView settingView;

        public EmptyPresetMarker(AbstractSettingView settingView) {
            this.settingView = settingView;
        }
    }

    /** The text settings' link back to the settings view that shows them. */
    public static class PenSettingsCallback {
        public final AbstractSettingView owner;

        public PenSettingsCallback(AbstractSettingView owner) {
            this.owner = owner;
        }
    }

    /** The preset rows' link back to the settings view. */
    public static class PresetDeleteListener {
        public final AbstractSettingView settingView;

        public PresetDeleteListener(AbstractSettingView settingView) {
            this.settingView = settingView;
        }
    }

    /** Told when the pen changes in the panel. */
    public interface SettingChangedListener {
        /**
         * Called from the pen palette with the picked colour, before onPenSettingChanged.
         */
        void onColorChanged(int color);

        /**
         * Called by selectPenType with the slot number taken from the button's tag, before the
         * panel is refreshed and onPenSettingChanged fires.
         */
        void onPenTypeChanged(int penType);

        /**
         * Fired at the end of every pen change: type, size, colour, alpha and eraser size.
         */
        void onPenSettingChanged();

        /** Who hears about text setting changes; none by default. */
        default TextEventListener getTextEventListener() {
            return null;
        }
    }

    /** Pen type slots shown as buttons (slot 4, the eraser, has its own panel). */
    public static final int[] PEN_TYPES = {0, 1, 2, 3, 5};
    /**
     * Checked by savePreset before it adds a preset.
     */
    public static final int MAX_PRESETS = 12;
    /** While set, the text panel and clear-all are not offered. */
    public static boolean customClearAllHidden = false;

    public HashMap<String, Integer> resourceIds;
    public HashMap<String, String> resourceStrings;
    public String sdkResourcePath = "";
    /**
     * May be null; copyFillColorToCanvas and notifyPenSettingChanged both check it before use.
     */
    public CanvasView canvasView;
    public CanvasSession settingHost;
    public PenSettings penSetting = new PenSettings(0);
    public TextSettings textSetting = new TextSettings();
    public FillingManager fillingSetting = new FillingManager(0);
    /**
     * Handed to textSetting in the constructor, so the text settings can reach this view.
     */
    public PenSettingsCallback penSettingsCallback = new PenSettingsCallback(this);
    public SettingChangedListener settingChangedListener;
    public SettingChangedListener pendingChangedListener;
    /**
     * Told by hidePopups about each panel it hides.
     */
    public CanvasView.SettingViewShowListener settingVisibilityListener;
    /**
     * Its presets and presetIndexes lists are always appended together, so entry i of one matches
     * entry i of the other.
     */
    public PresetList presetManager = new PresetList();
    public PresetAdapter presetAdapter;
    public String presetDeleteWarning = "Delete this preset?";
    public String deleteLabel = "Delete";
    public String textBoxHint = "Insert Text";
    public ArrayList<String> fontDisplayNames = new ArrayList<String>();
    public ArrayList<String> fontKeys = new ArrayList<String>();
    /**
     * Indexed by the pen type value itself (0 to 5). Slot 4 is absent from PEN_TYPES and stays
     * null, which is why every loop over this array skips nulls.
     */
    public View[] penTypeButtons = new View[6];
    public int[] penTypeIndexes = {0, 1, 2, 3, 0, 4};
    /**
     * Points at whichever palette was built last, the pen palette or the fill palette.
     */
    public ColorPaletteView colorPalette;
    public ColorPickerView colorPicker;
    public ColorPaletteView penColorPalette;
    public ColorPaletteView textColorPalette;
    public SeekBar penSizeBar;
    public SeekBar penAlphaBar;
    public SeekBar eraserSizeBar;
    public SeekBar textSizeBar;
    public StrokePreviewView strokePreview;
    /**
     * These flags guard the refresh methods, whose widgets are null until the panel exists.
     */
    public boolean penViewCreated;
    public boolean eraserViewCreated;
    public boolean textViewCreated;
    public boolean fillingViewCreated;
    /**
     * 0 enables the eraser size bar. The option is applied when the panel is built and again in
     * setEraserSizeOption.
     */
    public int eraserSizeOption;
    private LinearLayout penView;
    private LinearLayout eraserView;
    private LinearLayout textView;
    private LinearLayout fillingView;
    private TextView fontLabel;

    public AbstractSettingView(Context context, HashMap<String, Integer> resourceIds, HashMap<String, String> resourceStrings) {
        super(context);
        // Null maps become empty ones, so later lookups need no null check.
        this.resourceIds = resourceIds != null ? resourceIds : new HashMap<String, Integer>();
        this.resourceStrings = resourceStrings != null ? resourceStrings : new HashMap<String, String>();
        textSetting.settingsView = penSettingsCallback;
        // loadPresets reads these preferences, so they must be set before it runs.
        presetManager.settings = new SettingPreferences(context);
        presetManager.listener = new EmptyPresetMarker(this);
        loadPresets();
        // Made after loadPresets, so the adapter is created with the stored presets already in the
        // list.
        presetAdapter = new PresetAdapter(context, presetManager.presets, sdkResourcePath);
        presetAdapter.settingsCallback = new PresetDeleteListener(this);
    }

    public void setOnSettingChangedListener(SettingChangedListener listener) {
        this.settingChangedListener = listener;
    }

    // ---- panels ----

    private LinearLayout panel() {
        // Each panel spans the full width, has a nearly opaque light background (alpha 240) and
        // starts out GONE.
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.argb(240, 250, 250, 250));
        panel.setVisibility(View.GONE);
        addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return panel;
    }

    private SeekBar seekBar(LinearLayout parent, int max, int value, final SizeChange change) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(max);
        // The start value is set before the listener is attached, so it does not fire a change.
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is reported as 1, so a size never reaches zero. For example, dragging
                // the pen size bar to 0 sets thickness 1. This also fires on calls to setProgress
                // from the code, such as those in the refresh methods.
                change.onChange(Math.max(1, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        parent.addView(bar);
        return bar;
    }

    private interface SizeChange {
        void onChange(int value);
    }

    /**
     * The first call builds the panel; later calls return the cached one.
     */
    public View getPenSettingView() {
        if (penView == null) {
            penView = panel();
            LinearLayout types = new LinearLayout(getContext());
            for (final int type : PEN_TYPES) {
                ImageButton button = new ImageButton(getContext());
                // selectPenType reads the pen type back from this tag.
                button.setTag(Integer.valueOf(type));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectPenType(view);
                    }
                });
                penTypeButtons[type] = button;
                types.addView(button);
            }
            penView.addView(types);
            strokePreview = new StrokePreviewView(getContext());
            penView.addView(strokePreview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80));
            // The bar runs from 0 to 72 and starts at the current thickness.
            penSizeBar = seekBar(penView, 72, penSetting.getThickness(), new SizeChange() {
                @Override
                public void onChange(int value) {
                    penSetting.setThickness(value);
                    strokePreview.setThickness(value);
                    notifyPenSettingChanged();
                }
            });
            penColorPalette = new ColorPaletteView(getContext());
            colorPalette = penColorPalette;
            penColorPalette.setListenerAndColor(new ColorPaletteView.OnColorSelectedListener() {
                @Override
                public void onColorSelected(int color, int index) {
                    // A negative index leaves the pen unchanged.
                    if (index < 0) {
                        return;
                    }
                    penSetting.setColor(color);
                    strokePreview.setColor(color);
                    if (settingChangedListener != null) {
                        settingChangedListener.onColorChanged(color);
                    }
                    notifyPenSettingChanged();
                }
            }, penSetting.getColor());
            penView.addView(penColorPalette, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
            // The bar runs from 0 to 255, but its lowest reported value is 1.
            penAlphaBar = seekBar(penView, 255, penSetting.getAlpha(), new SizeChange() {
                @Override
                public void onChange(int value) {
                    penSetting.setAlpha(value);
                    notifyPenSettingChanged();
                }
            });
            Button save = new Button(getContext());
            save.setText("+");
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    savePreset();
                }
            });
            penView.addView(save);
            ListView presets = new ListView(getContext());
            presets.setAdapter(presetAdapter);
            penView.addView(presets, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200));
            penViewCreated = true;
            // Runs after penViewCreated is set; otherwise the refresh would return at once.
            refreshPenSettingView();
        }
        return penView;
    }

    public View getEraserSettingView() {
        if (eraserView == null) {
            eraserView = panel();
            // The bar runs from 0 to 69 and starts at the current eraser size.
            eraserSizeBar = seekBar(eraserView, 69, penSetting.eraserSize, new SizeChange() {
                @Override
                public void onChange(int value) {
                    penSetting.setEraserSize(value);
                    notifyPenSettingChanged();
                }
            });
            eraserSizeBar.setEnabled(eraserSizeOption == 0);
            eraserViewCreated = true;
        }
        return eraserView;
    }

    public View getTextSettingView() {
        if (textView == null) {
            textView = panel();
            fontLabel = new TextView(getContext());
            fontLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap moves to the next installed font.
                    if (fontKeys.isEmpty()) {
                        return;
                    }
                    // If the current font is not in the list, indexOf gives -1 and the next index
                    // is 0, the first font. With three fonts, index 2 wraps to (2+1)%3 = 0.
                    int index = fontKeys.indexOf(textSetting.fontFamily);
                    textSetting.setFontFamily(fontKeys.get((index + 1) % fontKeys.size()));
                    refreshTextSettingView();
                }
            });
            textView.addView(fontLabel);
            // Text changes go only into textSetting; notifyPenSettingChanged is not called.
            textSizeBar = seekBar(textView, 20, textSetting.getSize(), new SizeChange() {
                @Override
                public void onChange(int value) {
                    textSetting.setSize(value);
                }
            });
            textColorPalette = new ColorPaletteView(getContext());
            textColorPalette.setListenerAndColor(new ColorPaletteView.OnColorSelectedListener() {
                @Override
                public void onColorSelected(int color, int index) {
                    if (index >= 0) {
                        textSetting.setColor(color);
                    }
                }
            }, textSetting.color);
            textView.addView(textColorPalette, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
            LinearLayout styles = new LinearLayout(getContext());
            String[] labels = {"B", "I", "U"};
            for (int i = 0; i < labels.length; i++) {
                final int flag = 1 << i;
                Button button = new Button(getContext());
                button.setText(labels[i]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textSetting.setStyle(textSetting.style ^ flag);
                    }
                });
                styles.addView(button);
            }
            // L, C and R map to the normal, centred and opposite layout alignments.
            final Layout.Alignment[] alignments = {Layout.Alignment.ALIGN_NORMAL, Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_OPPOSITE};
            String[] alignmentLabels = {"L", "C", "R"};
            for (int i = 0; i < alignments.length; i++) {
                final Layout.Alignment alignment = alignments[i];
                Button button = new Button(getContext());
                button.setText(alignmentLabels[i]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textSetting.setAlignment(alignment);
                    }
                });
                styles.addView(button);
            }
            textView.addView(styles);
            textViewCreated = true;
            refreshTextSettingView();
        }
        return textView;
    }

    public View getFillingSettingView() {
        if (fillingView == null) {
            fillingView = panel();
            final ColorPaletteView palette = new ColorPaletteView(getContext());
            palette.setListenerAndColor(new ColorPaletteView.OnColorSelectedListener() {
                @Override
                public void onColorSelected(int color, int index) {
                    if (index >= 0) {
                        fillingSetting.setColor(color);
                        // The colour also goes to the canvas brush, so the next fill uses it.
                        copyFillColorToCanvas();
                    }
                }
            }, fillingSetting.getColor());
            colorPalette = palette;
            colorPicker = new ColorPickerView(getContext());
            fillingView.addView(palette, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
            fillingView.addView(colorPicker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
            fillingViewCreated = true;
        }
        return fillingView;
    }

    /** The fill colour picked here is the canvas's next fill colour. */
    private void copyFillColorToCanvas() {
        if (canvasView != null && canvasView.brushSettings != null) {
            canvasView.brushSettings.setColor(fillingSetting.getColor());
        }
    }

    /** The pen type of the button; the canvas and the listener are told. */
    public void selectPenType(View button) {
        // Ignores a view without an Integer tag, so only pen type buttons take effect.
        if (button == null || !(button.getTag() instanceof Integer)) {
            return;
        }
        int type = ((Integer) button.getTag()).intValue();
        penSetting.setSelectedIndex(type);
        // Only the tapped button stays selected.
        for (View other : penTypeButtons) {
            if (other != null) {
                other.setSelected(other == button);
            }
        }
        if (settingChangedListener != null) {
            settingChangedListener.onPenTypeChanged(type);
        }
        // The widgets are refreshed before the settings are pushed, so the alpha bar is enabled or
        // disabled for the new type first.
        refreshPenSettingView();
        notifyPenSettingChanged();
    }

    private void notifyPenSettingChanged() {
        // The canvas is handed penSetting only when it holds a different, non-null settings
        // object; if it already holds this one, it sees the changes directly.
        if (canvasView != null && canvasView.penSettingInfo != null && canvasView.penSettingInfo != penSetting) {
            canvasView.setPenSettingInfo(penSetting);
        }
        if (settingChangedListener != null) {
            settingChangedListener.onPenSettingChanged();
        }
    }

    /** Shows the pen settings' values in the pen panel. */
    public void refreshPenSettingView() {
        if (!penViewCreated) {
            return;
        }
        // setProgress fires the bar listeners, which write the same value back and notify again
        // when the progress changes.
        penSizeBar.setProgress(penSetting.getThickness());
        penAlphaBar.setProgress(penSetting.getAlpha());
        // Alpha can be adjusted only while pen slot 3 is selected.
        penAlphaBar.setEnabled(penSetting.selectedIndex == 3);
        // The swatch is matched with full alpha. For example, 0x80FF0000 is shown as 0xFFFF0000,
        // whatever alpha the pen has.
        penColorPalette.setSelectedColor(penSetting.getColor() | 0xFF000000);
        for (View button : penTypeButtons) {
            if (button != null) {
                // Relies on every non-null button carrying the Integer tag that getPenSettingView
                // set.
                button.setSelected(((Integer) button.getTag()).intValue() == penSetting.selectedIndex);
            }
        }
    }

    /** Shows the text settings' values in the text panel. */
    public void refreshTextSettingView() {
        if (!textViewCreated) {
            return;
        }
        textSizeBar.setProgress(textSetting.getSize());
        textColorPalette.setSelectedColor(textSetting.color);
        // With no font chosen, the label shows the hint text.
        fontLabel.setText(textSetting.fontFamily != null ? textSetting.fontFamily : getHintText());
    }

    public void refreshTextSettings() {
        refreshTextSettingView();
    }

    public void updateTextSettingViews() {
        refreshTextSettingView();
    }

    /** The font label shown when no font is chosen. */
    public String getHintText() {
        // Falls back to the literal "Default" when no display names are known.
        return fontDisplayNames.isEmpty() ? "Default" : fontDisplayNames.get(0);
    }

    /** Lays the pen panel out for the orientation: the presets beside the controls in landscape. */
    public void updatePenSettingLayout(boolean portrait, boolean refresh) {
        if (penView != null) {
            // The panel is set vertical whatever portrait says; refresh also reloads the widgets.
            penView.setOrientation(LinearLayout.VERTICAL);
            if (refresh) {
                refreshPenSettingView();
            }
        }
    }

    // ---- presets ----

    /** Keeps the current pen as a preset (up to MAX_PRESETS) and lists it. */
    public void savePreset() {
        // With the list full, nothing happens and the user is not told.
        if (presetManager.presets.size() >= MAX_PRESETS) {
            return;
        }
        // The new id is one more than the largest id in use, or 0 when there is none; ids [0, 3]
        // give 4. Gaps left by deleted presets are not reused.
        int id = 0;
        for (Integer used : presetManager.presetIndexes) {
            id = Math.max(id, used.intValue() + 1);
        }
        PenPreset preset = new PenPreset(id, newThumbnail());
        preset.values.penType = penSetting.selectedIndex;
        preset.values.color = penSetting.getColor();
        preset.values.alpha = penSetting.getAlpha();
        preset.values.thickness = penSetting.getThickness();
        presetManager.presets.add(preset);
        presetManager.presetIndexes.add(Integer.valueOf(id));
        // Stored as PresetDeleteClickListener removes them: "<id>PRESET_<attribute>" and the id list under "PRESET".
        SettingPreferences preferences = presetManager.settings;
        // For id 4 the keys are "4PRESET_PEN_TYPE", "4PRESET_PEN_SIZE" and so on.
        String prefix = id + "PRESET_";
        preferences.editor.putInt(prefix + "PEN_TYPE", preset.values.penType);
        preferences.editor.putInt(prefix + "PEN_SIZE", preset.values.thickness);
        preferences.editor.putInt(prefix + "COLOR", preset.values.color);
        preferences.editor.putInt(prefix + "PEN_ALPHA", preset.values.alpha);
        // The id list is rewritten in full, in list order, for example "0,3,4".
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < presetManager.presetIndexes.size(); i++) {
            if (i > 0) {
                ids.append(",");
            }
            ids.append(presetManager.presetIndexes.get(i));
        }
        preferences.editor.putString("PRESET", ids.toString());
        // The preferences are committed before the list on screen is refreshed.
        preferences.editor.commit();
        updatePresetList();
    }

    /** Reads the stored presets back. */
    private void loadPresets() {
        SettingPreferences preferences = presetManager.settings;
        String ids = preferences.preferences.getString("PRESET", null);
        // If the id list is missing or empty, there are no presets to load.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        for (String text : ids.split(",")) {
            // Spaces around an id are tolerated; a non-numeric entry throws NumberFormatException
            // out of the constructor.
            int id = Integer.parseInt(text.trim());
            String prefix = id + "PRESET_";
            // An id listed without a stored pen type is skipped.
            if (!preferences.preferences.contains(prefix + "PEN_TYPE")) {
                continue;
            }
            PenPreset preset = new PenPreset(id, newThumbnail());
            // Missing values fall back to type 0, size 1, colour 0 and alpha 255.
            preset.values.penType = preferences.preferences.getInt(prefix + "PEN_TYPE", 0);
            preset.values.thickness = preferences.preferences.getInt(prefix + "PEN_SIZE", 1);
            preset.values.color = preferences.preferences.getInt(prefix + "COLOR", 0);
            preset.values.alpha = preferences.preferences.getInt(prefix + "PEN_ALPHA", 255);
            presetManager.presets.add(preset);
            presetManager.presetIndexes.add(Integer.valueOf(id));
        }
    }

    public void updatePresetList() {
        if (presetAdapter != null) {
            presetAdapter.notifyDataSetChanged();
        }
    }

    // ---- visibility ----

    private void show(View view, boolean shown) {
        // Null-safe, because a panel that was never built is still null.
        if (view != null) {
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /** Hides every panel, telling the listener about each one that was showing. */
    public void hidePopups() {
        CanvasView.SettingViewShowListener listener = settingVisibilityListener;
        // Only a panel that is showing is hidden and reported, so the listener hears nothing about
        // panels that were already hidden or never built.
        if (penView != null && penView.getVisibility() == View.VISIBLE) {
            show(penView, false);
            if (listener != null) {
                listener.onPenSettingViewShow(false);
            }
        }
        if (eraserView != null && eraserView.getVisibility() == View.VISIBLE) {
            show(eraserView, false);
            if (listener != null) {
                listener.onEraserSettingViewShow(false);
            }
        }
        if (textView != null && textView.getVisibility() == View.VISIBLE) {
            show(textView, false);
            if (listener != null) {
                listener.onTextSettingViewShow(false);
            }
        }
        if (fillingView != null && fillingView.getVisibility() == View.VISIBLE) {
            show(fillingView, false);
            if (listener != null) {
                listener.onFillingSettingViewShow(false);
            }
        }
    }

    public void hide() {
        hidePopups();
    }

    /** 0: the eraser size bar is offered, otherwise the eraser has a fixed size. */
    public void setEraserSizeOption(int option) {
        // Stored so that an eraser panel built later applies the option as well.
        eraserSizeOption = option;
        if (eraserSizeBar != null) {
            eraserSizeBar.setEnabled(option == 0);
        }
    }

    public void setCustomClearAll(boolean hidden) {
        // The field is static, so the setting is shared by every settings view.
        customClearAllHidden = hidden;
    }

    public boolean getCustomClearAll() {
        return customClearAllHidden;
    }

    /** A blank thumbnail for a preset row. */
    public static Bitmap newThumbnail() {
        // A new 96 by 96 ARGB_8888 bitmap is made on each call.
        return Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
    }
}
