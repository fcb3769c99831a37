/*
 * A list adapter for pen presets in a popup. The constructor loads five button images from the
 * skin path and arranges them into an icon table indexed by pen type, and getView fills each row
 * with a select button, a remove button and a type icon. Both buttons carry the row position as
 * their tag, so the shared click listeners can tell which preset was hit. Each preset's preview
 * thumbnail is drawn once, on its first display, and reused after that.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;

public final class PopupListAdapter extends PresetAdapter {
    public PopupListAdapter(final Context context, final ArrayList presets, final String logoSkinPath) {
        super(context, presets, logoSkinPath);
        skinFilesPrefix = logoSkinPath;
        this.context = context;
        this.items = presets;

        TextLabel logoProvider = new ContextStringObject(context, logoSkinPath);
        Drawable attachedItemIcon0 = logoProvider.loadDrawable("/snote_tablet_popup_btn_03.png");
        Drawable attachedItemIcon1 = logoProvider.loadDrawable("/snote_tablet_popup_btn_04.png");
        Drawable attachedItemIcon2 = logoProvider.loadDrawable("/snote_tablet_popup_btn_05.png");
        Drawable attachedItemIcon3 = logoProvider.loadDrawable("/snote_tablet_popup_btn_01.png");
        Drawable attachedItemIcon4 = logoProvider.loadDrawable("/snote_tablet_popup_btn_02.png");

        // Indexed by the preset's pen type. Slot 4 is null, so that type shows no icon. The order
        // differs from the file numbers: index 2 is btn_02, index 3 is btn_01, index 5 is btn_05.
        icons = new Drawable[]{
                attachedItemIcon0,
                attachedItemIcon1,
                attachedItemIcon4,
                attachedItemIcon3,
                null,
                attachedItemIcon2};
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; only a missing view creates a new PresetItemLayout, whose root view
        // is then filled and returned.
        if (convertView == null) {
            PresetItemLayout layout = new PresetItemLayout(context, skinFilesPrefix);
            convertView = layout.rootView;
        }
        ImageButton selectItem = (ImageButton) convertView.findViewById(12070602);
        selectItem.setTag(Integer.valueOf(position));
        selectItem.setOnClickListener(selectClickListener);
        ImageButton removeItem = (ImageButton) convertView.findViewById(12070604);
        removeItem.setTag(Integer.valueOf(position));
        removeItem.setOnClickListener(deleteClickListener);
        if (items != null) {
            PenPreset preset = (PenPreset) items.get(position);
            ImageView itemType = (ImageView) convertView.findViewById(12070603);
            // Pen type 4 maps to null, which leaves that row with no type image.
            itemType.setImageDrawable(icons[preset.values.penType]);
            // The rendered flag limits drawPreview to once per preset rather than once per getView
            // call.
            if (!preset.rendered) {
                drawPreview(preset);
                preset.rendered = true;
            }

            selectItem.setImageBitmap(preset.thumbnail);
        }
        return convertView;
    }
}
