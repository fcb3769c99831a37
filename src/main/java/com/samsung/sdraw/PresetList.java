/*
 * Holds the preset list, an integer index list, the selected preset position starting at -1, and a
 * listener.
 */
package com.samsung.sdraw;

import java.util.ArrayList;

public final class PresetList {
	public SettingPreferences settings;
	public ArrayList<PenPreset> presets = new ArrayList<>();
	public ArrayList<Integer> presetIndexes = new ArrayList<>();
	public int selectedPreset = -1;
	public AbstractSettingView.EmptyPresetMarker listener = null;
}
