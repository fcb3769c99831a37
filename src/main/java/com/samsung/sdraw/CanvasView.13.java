package com.samsung.sdraw;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.style.AlignmentSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import com.samsung.spen.canvas.setting.StorageUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasContract {
    public ImageView imageView;
    public SettingPreferences actionHandler;
    public SettingHost engine;
    public PenSettings penSettingInfo;
    public TextSettings textSettings;
    public HandlePosition handlePosition;
    public FillingManager brushSettings;
    public EditText textEditor;
    public LinkedList<DrawingObject> actionHistory;
    public PenSettings currentPenSettings;
    public float scale;
    public SpannableStringBuilder textBuffer;
    public int activePointer;
    public int lastAction;
    public boolean isDragging;
    public SettingView settingView;
    public DrawContext zoomController;
    public Rect clipRect = new Rect();
    public Rect fallbackRect = new Rect();
    public boolean isRotated = false;
    public boolean deleteArmed = false;
    public boolean editingText = false;
    public Object[] spanCache = new Object[7];
    public Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;
    public RectF canvasBounds = new RectF(0.0f, 0.0f, 800.0f, 480.0f);
    public boolean dirty = false;
    public String assetPath = "";
    public boolean isItalic = false;
    public boolean allowResize = false;
    public boolean dragging = false;
    public FontLock lock = new FontLock() {
    };
    public boolean zoomEnabled = true;
    public boolean changed = false;
    public boolean showGuides = false;
    public boolean showRuler = false;
    public boolean isRotating2 = false;
    public CanvasViewSettingListener gestureHandler = new CanvasViewSettingListener(this);
    public DrawerListener colorPickedListener = null;
    public boolean hasPendingChanges = false;
    public IntBounds renderer = null;
    public boolean scaling = true;

    /**
     * A null view is ignored. When scaling is true, saved pen, filling and text settings are
     * restored and pushed to pendingChangedListener. When it is false, that listener is only
     * copied into settingChangedListener.
     */
    public void setSettingView(SettingView settingView) {
        if (settingView == null) {
            return;
        }
        this.settingView = settingView;
        this.assetPath = settingView.sdkResourcePath;
        settingView.settingVisibilityListener = this.gestureHandler;
        if (this.penSettingInfo == null) {
            this.penSettingInfo = new PenSettings(0);
        }
        this.penSettingInfo.listener = this.penCallback;
        if (this.textSettings == null) {
            this.textSettings = new TextSettings();
        }
        this.textSettings.listener = this.textCallback;
        this.settingView.canvasView = this;
        this.settingView.settingHost = this.engine;
        this.showGuides = false;
        this.showRuler = false;
        this.isRotating2 = false;
        if (this.textEditor != null) {
            this.textEditor.setHint(this.settingView.textBoxHint);
        }
        if (this.scaling) {
            if (this.actionHandler == null) {
                this.actionHandler = new SettingPreferences(getContext());
            }
            SettingPreferences settingPreferences = this.actionHandler;
            // There are six pen slots, read from keys prefixed with the slot number, e.g.
            // "2CURRENT_PEN_SIZE". IntBounds is reused as a record: left is the slot, top the
            // size, bottom the alpha and right the color.
            IntBounds[] intBoundsArr = new IntBounds[6];
            for (int i = 0; i < 6; i++) {
                String str = String.valueOf(i) + "CURRENT_";
                // A slot counts as saved only when its PEN_TYPE key exists. Missing size, alpha or
                // color keys then read as 0.
                if (settingPreferences.preferences.contains(String.valueOf(str) + "PEN_TYPE")) {
                    IntBounds intBounds = new IntBounds();
                    intBounds.left = i;
                    intBounds.top = settingPreferences.preferences.getInt(String.valueOf(str) + "PEN_SIZE", 0);
                    intBounds.bottom = settingPreferences.preferences.getInt(String.valueOf(str) + "PEN_ALPHA", 0);
                    intBounds.right = settingPreferences.preferences.getInt(String.valueOf(str) + "COLOR", 0);
                    intBoundsArr[i] = intBounds;
                } else {
                    intBoundsArr[i] = null;
                }
            }
            if (this.penSettingInfo == null && getContext() != null) {
                this.penSettingInfo = new PenSettings(0);
            }
            if (this.penSettingInfo != null) {
                for (int i2 = 0; i2 < 6; i2++) {
                    if (intBoundsArr[i2] != null) {
                        // Index 4 holds the eraser, which only keeps a size
                        if (i2 == 4) {
                            this.penSettingInfo.setEraserSize(intBoundsArr[i2].top);
                        } else {
                            // The slot is selected before its color, alpha and thickness are set.
                            this.penSettingInfo.setSelectedIndex(i2);
                            this.penSettingInfo.setColor(intBoundsArr[i2].right);
                            this.penSettingInfo.setAlpha(intBoundsArr[i2].bottom);
                            this.penSettingInfo.setThickness(intBoundsArr[i2].top);
                        }
                    }
                }
                SettingPreferences settingPreferences2 = this.actionHandler;
                // The loop leaves the last restored slot selected, so the saved current pen type
                // is reselected here. It defaults to slot 0.
                this.penSettingInfo.setSelectedIndex(settingPreferences2.preferences.contains("CURRENT_PENTYPE") ? settingPreferences2.preferences.getInt("CURRENT_PENTYPE", 0) : 0);
                setPenSettingInfo(this.penSettingInfo);
            }
            SettingPreferences settingPreferences3 = this.actionHandler;
            IndexHolder indexHolder;
            // The filling color is restored only when the key exists.
            if (settingPreferences3.preferences.contains("FILLING_COLOR")) {
                indexHolder = new IndexHolder();
                indexHolder.index = settingPreferences3.preferences.getInt("FILLING_COLOR", 0);
            } else {
                indexHolder = null;
            }
            if (indexHolder != null) {
                if (this.brushSettings == null && getContext() != null) {
                    this.brushSettings = new FillingManager(0);
                }
                if (this.brushSettings != null) {
                    this.brushSettings.setColor(indexHolder.index);
                    if (this.brushSettings != null) {
                        this.brushSettings.setColor(this.brushSettings.getColor());
                        this.brushSettings.callback = this.toolCallback;
                        this.toolCallback.notifyChanged();
                    }
                }
            }
            // When the viewport helper locks text settings, both text restoring and font
            // registration are skipped.
            boolean textSettingLocked = false;
            if (this.engine != null && this.engine.viewportHelper != null) {
                textSettingLocked = this.engine.viewportHelper.textSettingLocked;
            }
            if (!textSettingLocked) {
                SettingPreferences settingPreferences4 = this.actionHandler;
                TextInfo textInfo = settingPreferences4.preferences.contains("TEXT_FONT") ? new TextInfo() : null;
                if (textInfo != null) {
                    textInfo.fontFamily = settingPreferences4.preferences.getString("TEXT_FONT", "");
                    textInfo.alignment = settingPreferences4.preferences.getString("TEXT_ALIGNMENT", "");
                    textInfo.color = settingPreferences4.preferences.getInt("TEXT_COLOR", 0);
                    textInfo.style = settingPreferences4.preferences.getInt("TEXT_TYPE", 0);
                    textInfo.size = settingPreferences4.preferences.getInt("TEXT_SIZE", 0);
                }
                SettingView settingView2 = this.settingView;
                if (settingView2 != null) {
                    // listFiles() returns null when the folder is missing or unreadable, and then
                    // no system fonts are added. Names are matched by suffix and registered under
                    // fixed display names.
                    File[] listFiles = new File("/system/fonts/").listFiles();
                    if (listFiles != null) {
                        for (File file : listFiles) {
                            String str2 = null;
                            if (file.getName().endsWith("DroidSans.ttf")) {
                                FontSpan.fontPaths.put("Sans serif", "/system/fonts/DroidSans.ttf");
                                str2 = "Sans serif";
                            } else if (file.getName().endsWith("DroidSerif-Regular.ttf")) {
                                FontSpan.fontPaths.put("Serif", "/system/fonts/DroidSerif-Regular.ttf");
                                str2 = "Serif";
                            } else if (file.getName().endsWith("DroidSansMono.ttf")) {
                                FontSpan.fontPaths.put("Monospace", "/system/fonts/DroidSansMono.ttf");
                                str2 = "Monospace";
                            }
                            if (str2 != null) {
                                // Display names and keys are appended without clearing, so each
                                // call adds the found fonts again.
                                settingView2.fontDisplayNames.add(str2);
                                settingView2.fontKeys.add(str2);
                            }
                        }
                    }
                    Resources resources = settingView2.getContext().getResources();
                    int i3 = 0;
                    // Up to ten bundled fonts are read, from "fontpath0" to "fontpath9". A missing
                    // index is skipped and does not end the loop.
                    while (i3 < 10) {
                        String str3 = "fontpath" + i3;
                        String str4 = "fontname" + i3;
                        if (settingView2.resourceStrings.containsKey(str3)) {
                            String str5 = settingView2.resourceStrings.get(str3);
                            // The file name is the last path segment ending in .ttf or .otf. For
                            // example, "fonts/abc.ttf" gives "abc.ttf".
                            String[] split = str5.split("/");
                            String str6 = null;
                            for (String str7 : split) {
                                if (str7.endsWith(".ttf") || str7.endsWith(".otf")) {
                                    str6 = str7;
                                }
                            }
                            // Fonts are copied into the app's private "fonts" folder so they can
                            // be loaded by file path.
                            String str8 = (("/data/data/" + settingView2.getContext().getPackageName()) + "/fonts") + "/";
                            File file2 = new File(str8);
                            if (file2.exists() || file2.mkdirs()) {
                                File file3 = new File(String.valueOf(str8) + str6);
                                // Copy the bundled font asset when it is missing or its size differs
                                if (!file3.exists()) {
                                    InputStream inputStream = null;
                                    FileOutputStream fileOutputStream = null;
                                    try {
                                        try {
                                            inputStream = settingView2.getContext().getAssets().open(str5);
                                            byte[] bArr = new byte[1024];
                                            fileOutputStream = new FileOutputStream(file3);
                                            while (true) {
                                                int read = inputStream.read(bArr);
                                                if (read == -1) {
                                                    break;
                                                }
                                                fileOutputStream.write(bArr, 0, read);
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    } finally {
                                        if (fileOutputStream != null) {
                                            try {
                                                fileOutputStream.close();
                                            } catch (IOException e3) {
                                                e3.printStackTrace();
                                            }
                                        }
                                        if (inputStream != null) {
                                            try {
                                                inputStream.close();
                                            } catch (IOException e4) {
                                                e4.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    InputStream inputStream2 = null;
                                    FileOutputStream fileOutputStream2 = null;
                                    try {
                                        try {
                                            inputStream2 = settingView2.getContext().getAssets().open(str5);
                                            // The stored length is compared with what the asset
                                            // stream reports as available. The file is rewritten
                                            // only when they differ.
                                            if (file3.length() != inputStream2.available()) {
                                                byte[] bArr2 = new byte[1024];
                                                fileOutputStream2 = new FileOutputStream(file3);
                                                while (true) {
                                                    int read2 = inputStream2.read(bArr2);
                                                    if (read2 == -1) {
                                                        break;
                                                    }
                                                    fileOutputStream2.write(bArr2, 0, read2);
                                                }
                                            }
                                        } catch (IOException e7) {
                                            e7.printStackTrace();
                                        }
                                    } finally {
                                        if (fileOutputStream2 != null) {
                                            try {
                                                fileOutputStream2.close();
                                            } catch (IOException e5) {
                                                e5.printStackTrace();
                                            }
                                        }
                                        if (inputStream2 != null) {
                                            try {
                                                inputStream2.close();
                                            } catch (IOException e6) {
                                                e6.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                // The font is registered even if copying failed above, because
                                // errors are only printed. A "fontname" resource gives the display
                                // name; otherwise the file name without ".ttf" is used, e.g.
                                // "abc.ttf" becomes "abc".
                                if (settingView2.resourceIds.containsKey(str4)) {
                                    settingView2.fontDisplayNames.add(resources.getString(settingView2.resourceIds.get(str4).intValue()));
                                    settingView2.fontKeys.add(resources.getString(settingView2.resourceIds.get(str4).intValue()));
                                    FontSpan.fontPaths.put(resources.getString(settingView2.resourceIds.get(str4).intValue()), String.valueOf(str8) + str6);
                                } else if (str6 != null) {
                                    String replace = str6.replace(".ttf", "");
                                    settingView2.fontDisplayNames.add(replace);
                                    settingView2.fontKeys.add(replace);
                                    FontSpan.fontPaths.put(replace, String.valueOf(str8) + replace + ".ttf");
                                }
                            } else {
                                // The font folder could not be created; stop installing fonts
                                break;
                            }
                        }
                        i3++;
                    }
                    // This takes a separate list, so later additions to fontDisplayNames do not
                    // show in fontNames.
                    FontSpan.fontNames = new ArrayList<>(settingView2.fontDisplayNames);
                    if (textInfo != null) {
                        if (this.textSettings == null && getContext() != null) {
                            this.textSettings = new TextSettings();
                        }
                        if (this.textSettings != null) {
                            this.textSettings.setFontFamily(textInfo.fontFamily);
                            String str9 = textInfo.alignment;
                            // Alignment is stored as the enum's toString() text. Any other value,
                            // including the empty default, becomes ALIGN_NORMAL.
                            if (str9.equals(Layout.Alignment.ALIGN_CENTER.toString())) {
                                this.textSettings.setAlignment(Layout.Alignment.ALIGN_CENTER);
                            } else if (str9.equals(Layout.Alignment.ALIGN_OPPOSITE.toString())) {
                                this.textSettings.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                            } else {
                                this.textSettings.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                            }
                            this.textSettings.setColor(textInfo.color);
                            this.textSettings.setStyle(textInfo.style);
                            this.textSettings.setSize(textInfo.size);
                            setTextSettingInfo(this.textSettings);
                        }
                    }
                }
            }
            // penSettingInfo is never null here, since it is created above when missing. The
            // listener must be a StorageUtil.SettingChangeListener, or the cast throws
            // ClassCastException.
            if (this.settingView.pendingChangedListener != null) {
                int i4 = this.penSettingInfo.selectedIndex;
                ((StorageUtil.SettingChangeListener) this.settingView.pendingChangedListener).setSelectedIndex(i4);
                int color = this.penSettingInfo.getColor();
                ((StorageUtil.SettingChangeListener) this.settingView.pendingChangedListener).setColor(color);
                int thickness = this.penSettingInfo.getThickness();
                ((StorageUtil.SettingChangeListener) this.settingView.pendingChangedListener).onThicknessChanged(thickness);
                this.penSettingInfo.getAlpha();
                ((StorageUtil.SettingChangeListener) this.settingView.pendingChangedListener).notifyChanged();
            }
            return;
        }
        this.settingView.settingChangedListener = this.settingView.pendingChangedListener;
    }

    /**
     * The alignment is always stored, but it is applied to the editor only while text is being
     * edited.
     */
    public void setTextAlignment(Layout.Alignment alignment) {
        this.textAlignment = alignment;
        if (!this.editingText && !isEditing()) {
            return;
        }
        // Slot 6 is the last of the seven span slots. The span reads textAlignment each time it is
        // asked, so later changes show without replacing it.
        this.spanCache[6] = new AlignmentSpan() {
            @Override
            public final Layout.Alignment getAlignment() {
                return CanvasView.this.textAlignment;
            }
        };
        // The text box views are created only once; the flag blocks repeats.
        if (!this.dragging) {
            createTextBoxViews();
            this.dragging = true;
        }
        switch (getAlignmentOrdinals()[alignment.ordinal()]) {
            case 1:
                // 51 is top|left, 53 top|right and 49 top|center horizontal. Any other mapped
                // value leaves the gravity unchanged.
                this.textEditor.setGravity(51);
                return;
            case 2:
                this.textEditor.setGravity(53);
                return;
            case 3:
                this.textEditor.setGravity(49);
                return;
            default:
                return;
        }
    }

    public void setTextLongClickSelectOption(boolean z) {
        if (this.engine != null && this.engine.viewportHelper != null) {
            this.engine.viewportHelper.longClickSelectOption = z;
        }
    }

    /**
     * Values are copied into this view's own TextSettings, which must already exist. All five
     * callbacks fire whether or not anything changed. Passing this.textSettings itself, as done
     * above, copies it onto itself.
     */
    public void setTextSettingInfo(TextSettings textSettings) {
        if (textSettings == null) {
            return;
        }
        if (this.textSettings != null) {
            this.textSettings.setStyle(textSettings.style);
            this.textSettings.setColor(textSettings.color);
            this.textSettings.setSize(textSettings.size);
            this.textSettings.setFontFamily(textSettings.fontFamily);
            this.textSettings.setAlignment(textSettings.alignment);
            this.textSettings.listener = this.textCallback;
            this.textCallback.onStyleChanged();
            this.textCallback.onColorChanged();
            this.textCallback.onFontChanged();
            this.textCallback.onSizeChanged();
            this.textCallback.onAlignmentChanged();
        }
    }

    public void setTouchEventDispatchMode(boolean z) {
        this.hasPendingChanges = z;
    }

    public void setUsingHistoricalEventForStroke(boolean z) {
        if (this.engine != null) {
            this.engine.viewportHelper.usingHistoricalEvent = z;
        }
    }

    /**
     * The flag is kept here so it still holds when zoomController is null.
     */
    public void setZoomEnable(boolean z) {
        this.zoomEnabled = z;
        if (this.zoomController != null) {
            this.zoomController.zoomEnabled = z;
        }
    }

    /**
     * The minimum zoom is 1 when isRotated matches isPortrait(). Otherwise it is the larger of the
     * two ratios that make the rect fill i by i2. For example, i=800 and i2=480 against a 400x300
     * rect give max(2.0, 1.6) = 2.0. A zero-width or zero-height rect gives Infinity, since this
     * is float division.
     */
    public final void updateMinZoom(int i, int i2) {
        float portrait;
        if (this.isRotated == isPortrait()) {
            portrait = 1.0f;
        } else {
            // clipRect is measured when rotated and fallbackRect when not; both ratios must use
            // the same rect.
            portrait = Math.max((float) i / (this.isRotated ? this.clipRect : this.fallbackRect).width(), (float) i2 / (this.isRotated ? this.clipRect : this.fallbackRect).height());
        }
        setMinZoom(portrait);
        applyZoom(portrait);
        // isDragging records the orientation this zoom was computed for.
        this.isDragging = isPortrait();
    }

    public final void handleTouchEvent(MotionEvent motionEvent) {
        if (this.engine == null) {
            return;
        }
        if (this.engine.viewportHelper == null) {
            return;
        }
        int action = motionEvent.getAction();
        // getAction() keeps the pointer index, so only the first finger down (0) and the last
        // finger up (1) match here. Secondary pointer events do not.
        if (action == 0) {
            ViewParent parent = getParent();
            if (parent != null && (parent instanceof ViewGroup)) {
                ViewGroup viewGroup = (ViewGroup) parent;
                // The parent is kept from stealing the gesture until the up event below releases
                // it.
                parent.requestDisallowInterceptTouchEvent(true);
                // Cancel any gesture the parent may already have started
                MotionEvent obtain = MotionEvent.obtain(0L, 0L, 3, 0.0f, 0.0f, 0);
                viewGroup.onTouchEvent(obtain);
                obtain.recycle();
            }
        } else if (action == 1) {
            ViewParent parent2 = getParent();
            if (parent2 != null && (parent2 instanceof ViewGroup)) {
                parent2.requestDisallowInterceptTouchEvent(false);
            }
        }
        // Every bit of lastAction must be set in the meta state for tablet input. When lastAction
        // is 0 the test always passes, so input is always treated as Tablet.
        if ((motionEvent.getMetaState() & this.lastAction) == this.lastAction) {
            this.engine.setInputMethod(StrokeSprite.InputMethod.Tablet);
        } else {
            this.engine.setInputMethod(StrokeSprite.InputMethod.Hand);
        }
        // The input method must be set before the engine sees the event.
        this.engine.onTouchEvent(motionEvent);
        // This runs only after the engine has handled the up event, and only once, because the
        // flag is cleared first.
        if (action == 1 && this.isItalic) {
            this.isItalic = false;
            this.engine.viewportHelper.zoomScale = this.scale;
            setActionMode(1);
        }
    }

    /**
     * renderer is created once and reused. It holds the selected slot's index, thickness, color
     * and alpha, using the same layout as the restored slots above.
     */
    public final void copyPenSettings(PenSettings penSettings) {
        if (this.renderer == null) {
            this.renderer = new IntBounds();
        }
        int selectedIndex = penSettings.selectedIndex;
        this.renderer.left = selectedIndex;
        this.renderer.top = penSettings.getThicknessAt(selectedIndex);
        this.renderer.right = penSettings.getColorAt(selectedIndex);
        this.renderer.bottom = penSettings.getAlphaAt(selectedIndex);
    }

}
