/*
 * Passes every progress change, whether from a user drag or from code, straight to the picker's
 * setHue; the tracking callbacks do nothing.
 */
package app.ui.picker;

import android.widget.SeekBar;

import udk.android.colorpicker.HuePicker;

public final class HueSeekBarListener implements SeekBar.OnSeekBarChangeListener {
   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      this.picker.setHue(progress);
   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }

   public final HuePicker picker;

   public HueSeekBarListener(HuePicker picker) {
      this.picker = picker;
   }
}
