/*
 * Lists saved pen presets. Each row shows a pen-type icon, a thumbnail button that applies the
 * preset and a delete button. getView binds every row's buttons to shared click listeners through
 * the row position stored as a view tag. It renders each preset's thumbnail once, by drawing a
 * short sample stroke with the preset's settings. Selecting copies type, colour, alpha and
 * thickness into the setting view's pen settings, and deleting first asks for confirmation in a
 * dialog.
 */
package com.samsung.sdraw;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;


import java.util.ArrayList;

public class PresetAdapter extends ArrayAdapter<PenPreset> {
    /**
     * This is the same list passed to the ArrayAdapter, and getView reads presets from it by
     * position.
     */
    public ArrayList items;
    public Context context;
    public AbstractSettingView.PresetDeleteListener settingsCallback;
    /**
     * Indexed by preset pen type; slot 4 stays null, so an eraser preset shows no icon.
     */
    public Drawable[] icons;
    public StrokeSprite sprite;

    public PresetAdapter(Context context, ArrayList items, String skin) {
        super(context, 0, items);
        // Assigned first because the skin resource lookup below uses it.
        this.skinFilesPrefix = skin;
        this.context = context;
        this.items = items;

        TextLabel skinResources = new ContextStringObject(context, this.skinFilesPrefix);
        Drawable button03 = skinResources.getDrawable("/snote_popup_btn_03.png");
        Drawable button04 = skinResources.getDrawable("/snote_popup_btn_04.png");
        Drawable button05 = skinResources.getDrawable("/snote_popup_btn_05.png");
        Drawable button01 = skinResources.getDrawable("/snote_popup_btn_01.png");
        Drawable button02 = skinResources.getDrawable("/snote_popup_btn_02.png");
        // icon per pen type index; the eraser slot stays empty
        Drawable[] penTypeIcons = new Drawable[6];
        penTypeIcons[0] = button03;
        penTypeIcons[1] = button04;
        penTypeIcons[2] = button02;
        penTypeIcons[3] = button01;
        penTypeIcons[5] = button05;
        this.icons = penTypeIcons;
    }

    public final void drawPreview(PenPreset preset) {
        Bitmap thumbnail = preset.thumbnail;
        // Clears the cached bitmap to transparent so a re-render does not draw over an old
        // preview.
        thumbnail.eraseColor(0);
        PenSettingValues presetValues = preset.values;
        StrokeSprite.Type strokeType;
        // Pen types 0, 4 and any unlisted value render as Solid.
        switch(presetValues.penType) {
            case 1:
                strokeType = StrokeSprite.Type.Brush;
                break;
            case 2:
                strokeType = StrokeSprite.Type.Pencil;
                break;
            case 3:
                strokeType = StrokeSprite.Type.Hightlighter;
                break;
            case 5:
                strokeType = StrokeSprite.Type.Zenbrush;
                break;
            default:
                strokeType = StrokeSprite.Type.Solid;
        }

        int presetColor = presetValues.color;
        int rgb;
        int alphaBits;
        // Only the highlighter keeps the preset alpha, so alpha 130 with colour 0x123456 gives
        // 0x82123456, while other types give opaque 0xFF123456.
        if(strokeType == StrokeSprite.Type.Hightlighter) {
            rgb = presetColor & 0x00FFFFFF;
            alphaBits = presetValues.alpha << 24;
        } else {
            rgb = presetColor & 0x00FFFFFF;
            alphaBits = 0xFF000000;
        }
        int strokeColor = alphaBits | rgb;
        StrokeSettings settings = new StrokeSettings(context);
        // The preview stroke uses constant thickness and hand input whatever the preset was drawn
        // with.
        StrokeSprite.ThicknessParameter thicknessParameter = StrokeSprite.ThicknessParameter.lookup(StrokeSprite.ThicknessParameter.Constant.name());
        StrokeSprite.InputMethod inputMethod = StrokeSprite.InputMethod.lookup(StrokeSprite.InputMethod.Hand.name());
        float presetThickness = presetValues.thickness;
        StrokeSprite strokeSprite = new StrokeSprite();
        strokeSprite.init();
        strokeSprite.configure(strokeType, thicknessParameter, inputMethod, presetThickness, strokeColor);
        SpriteDrawer drawer = new SpriteDrawer(strokeSprite);
        // The drawer, path builder and effect are attached before any point is added.
        strokeSprite.setComponents(drawer, new PathBuilder(), new StrokeEffect());
        sprite = strokeSprite;

        Canvas canvas = new Canvas(thumbnail);
        android.graphics.PointF[] previewPoints = {new android.graphics.PointF(30.0F, 48.0F),
                new android.graphics.PointF(47.0F, 47.0F), new android.graphics.PointF(52.0F, 46.0F),
                new android.graphics.PointF(56.0F, 47.0F), new android.graphics.PointF(60.0F, 48.0F)};

        if(this.sprite.type == StrokeSprite.Type.Hightlighter) {
            // The highlighter preview is stretched from x 30..60 to 16..70 and raised by 3 pixels.
            previewPoints[0].offset(-14.0F, -3.0F);
            previewPoints[1].offset(-7.0F, -3.0F);
            previewPoints[2].offset(0.0F, -3.0F);
            previewPoints[3].offset(3.0F, -3.0F);
            previewPoints[4].offset(10.0F, -3.0F);
        }

        for(int p = 0; p < previewPoints.length; ++p) {
            android.graphics.PointF previewPoint = previewPoints[p];
            // A true result marks the sprite finished, but the remaining points are still passed
            // in.
            if(this.sprite.addPoint(previewPoint.x, previewPoint.y)) {
                this.sprite.finished = true;
            }
        }

        this.sprite.finish();
        // Set so the whole stroke is drawn in one pass, starting from its first point.
        this.sprite.fullRedraw = true;
        StrokeSprite stroke = this.sprite;
        RectF rect = new RectF(0.0F, 0.0F, (float)thumbnail.getWidth(), (float)thumbnail.getHeight());
        stroke.draw(canvas, rect);
        this.sprite.release();
    }

    public String skinFilesPrefix;
    public View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // The row position comes from the button tag set in getView.
            int index = ((Integer)view.getTag()).intValue();
            if(settingsCallback != null) {
                AbstractSettingView settingView = settingsCallback.settingView;
                PresetList presetList = settingView.presetManager;
                // preset at index, or null when out of range
                PenPreset preset;
                // Positions outside presetManager's list give null, and the click then does
                // nothing.
                if(index >= 0 && index < presetList.presets.size()) {
                    preset = (PenPreset)presetList.presets.get(index);
                } else {
                    preset = null;
                }

                if(preset != null) {
                    // update pensetting
                    int penType = preset.values.penType;
                    // The pen type is selected first for two reasons. The setters that follow
                    // write into the selected slot, and setAlpha keeps a custom alpha only when
                    // slot 3 is selected.
                    settingView.penSetting.setSelectedIndex(penType);
                    settingView.penSetting.setColor(preset.values.color);
                    settingView.penSetting.setAlpha(preset.values.alpha);
                    settingView.penSetting.setThickness(preset.values.thickness);

                    // update ui
                    settingView.selectPenType(settingView.penTypeButtons[settingView.penTypeIndexes[penType]]);
                }

            }
        }
    };

    public View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            int index = ((Integer)view.getTag()).intValue();
            if(settingsCallback != null) {
                AbstractSettingView settingView = settingsCallback.settingView;
                boolean clearAllHidden = AbstractSettingView.customClearAllHidden;

                // The message and title use ids from resourceIds when registered, otherwise the
                // view's fallback strings.
                AlertDialog.Builder builder = new AlertDialog.Builder(settingView.getContext());
                if(settingView.resourceIds.containsKey("R.string.pen_settings_preset_delete_msg")) {
                    builder.setMessage(((Integer)settingView.resourceIds.get("R.string.pen_settings_preset_delete_msg")).intValue());
                } else {
                    builder.setMessage(settingView.presetDeleteWarning);
                }

                // Only OK deletes, and its listener gets the setting view and the row position
                // captured at click time.
                builder.setPositiveButton(android.R.string.ok, new PresetDeleteClickListener(settingView, index));
                builder.setNegativeButton(android.R.string.cancel, new PresetDeleteCancelListener());
                AlertDialog dialog = builder.create();
                if(settingView.resourceIds.containsKey("R.string.pen_settings_preset_delete_title")) {
                    dialog.setTitle(((Integer)settingView.resourceIds.get("R.string.pen_settings_preset_delete_title")).intValue());
                } else {
                    dialog.setTitle(settingView.deleteLabel);
                }

                dialog.show();
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is; only a missing row builds a new PresetItemView.
            convertView = (new PresetItemView(context, skinFilesPrefix)).root;
        }

        // Both buttons are re-tagged with the current position, because recycled rows move between
        // positions.
        ImageButton selectButton = (ImageButton) convertView.findViewById(12070501);
        selectButton.setTag(Integer.valueOf(position));
        selectButton.setOnClickListener(this.selectClickListener);
        ImageButton deleteButton = (ImageButton) convertView.findViewById(12070502);
        deleteButton.setTag(Integer.valueOf(position));
        deleteButton.setOnClickListener(this.deleteClickListener);
        if(this.items != null) {
            PenPreset preset = (PenPreset)this.items.get(position);
            ImageView penTypeView = (ImageView)convertView.findViewById(12070601);
            penTypeView.setImageDrawable(this.icons[preset.values.penType]);
            // The thumbnail is rendered once per preset and reused while rendered stays true.
            if(!preset.rendered) {
                this.drawPreview(preset);
                preset.rendered = true;
            }

            selectButton.setImageBitmap(preset.thumbnail);
        }

        return convertView;
    }
}
