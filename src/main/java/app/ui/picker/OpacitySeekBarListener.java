/*
 * Forwards every progress change, whether from a drag or from code, to the picker's setOp as the
 * raw progress value; tracking start and stop are ignored.
 */
package app.ui.picker;

import android.widget.SeekBar;

import udk.android.colorpicker.OpacityPicker;

public final class OpacitySeekBarListener implements SeekBar.OnSeekBarChangeListener {
   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      this.picker.setOp(progress);
   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }

   public final OpacityPicker picker;

   public OpacitySeekBarListener(OpacityPicker picker) {
      this.picker = picker;
   }
}
