/*
 * Deletes one pen preset when a dialog button is clicked. It removes the entry at the given
 * position and keeps the selected index inside the shrunk list. It then erases that preset's
 * stored attributes, rewrites the saved id list, frees the thumbnail, and asks the setting view to
 * refresh. Positions outside the list are ignored.
 */
package com.samsung.sdraw;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;

public final class PresetDeleteClickListener implements DialogInterface.OnClickListener {
	public final AbstractSettingView settingView;
	public final int position;

	public PresetDeleteClickListener(AbstractSettingView settingView, int position) {
		this.settingView = settingView;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PresetList presetManager = settingView.presetManager;
		int position = this.position;
		if (position >= 0) {
			if (position < presetManager.presets.size()) {
				PenPreset preset = presetManager.presets.remove(position);
				int currentIndex = presetManager.selectedPreset;
				// Example: with five presets and index 2 selected, deleting index 0 moves the
				// selection to 1. Deleting the selected last preset (4 of 5) leaves 4 >= size 4,
				// so the selection drops to 3.
				if (position < currentIndex || currentIndex >= presetManager.presets.size()) {
					presetManager.selectedPreset--;
				}
				if (presetManager.presetIndexes.contains(preset.id)) {
					// Boxing the id removes it by value rather than by position.
					presetManager.presetIndexes.remove(Integer.valueOf(preset.id));
				}

				// Remove the stored attributes of the deleted preset
				SettingPreferences preferences = presetManager.settings;
				// Keys join the id, PRESET_ and the attribute, so id 3 gives 3PRESET_COLOR.
				String prefix = preset.id + "PRESET_";
				if (preferences.preferences.contains(prefix + "PEN_TYPE")) {
					preferences.editor.remove(prefix + "PEN_TYPE");
				}
				if (preferences.preferences.contains(prefix + "PEN_SIZE")) {
					preferences.editor.remove(prefix + "PEN_SIZE");
				}
				if (preferences.preferences.contains(prefix + "COLOR")) {
					preferences.editor.remove(prefix + "COLOR");
				}
				if (preferences.preferences.contains(prefix + "PEN_ALPHA")) {
					preferences.editor.remove(prefix + "PEN_ALPHA");
				}
				preferences.editor.commit();

				// Store the remaining preset ids as a comma separated list
				StringBuilder builder = new StringBuilder();
				// Ids 1, 4 and 7 are saved as "1,4,7".
				if (presetManager.presetIndexes != null) {
					for (int i = 0; i < presetManager.presetIndexes.size(); i++) {
						builder.append(presetManager.presetIndexes.get(i));
						if (i != presetManager.presetIndexes.size() - 1) {
							builder.append(",");
						}
					}
				}
				String ids = builder.toString();
				// An empty list removes the PRESET key instead of storing an empty string.
				if (ids != null && !ids.isEmpty()) {
					preferences.editor.putString("PRESET", ids);
				} else {
					preferences.editor.remove("PRESET");
				}
				preferences.editor.commit();

				Bitmap thumbnail = preset.thumbnail;
				// Recycling releases the bitmap's pixels; the field is cleared in every case.
				if (thumbnail != null && !thumbnail.isRecycled()) {
					preset.thumbnail.recycle();
				}
				preset.thumbnail = null;

				AbstractSettingView.EmptyPresetMarker listener = presetManager.listener;
				if (listener != null) {
					presetManager.presets.size();
					BaseAdapter adapter = listener.settingView.presetAdapter;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					listener.settingView.updatePresetList();
				}
			}
		}
	}
}
