/*
 * After a user drag, combines the red, green, blue and opacity bars into one color. It then
 * updates both label sets, the HSV bars and the wheel, leaving the RGB bars as dragged. All four
 * bars share this listener, so opacity changes also come through here.
 */
package app.ui.colordialog;

import android.widget.SeekBar;

import app.android.util.GeometryUtils;

public final class RgbSeekBarListener implements SeekBar.OnSeekBarChangeListener {
   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if (fromUser) {
         int a = this.panel.alphaSeekBar.getProgress();
         int r = this.panel.redSeekBar.getProgress();
         int g = this.panel.greenSeekBar.getProgress();
         int b = this.panel.blueSeekBar.getProgress();
         int newColor = GeometryUtils.argb(a, r, g, b);
         this.panel.updateRgbLabels(newColor);
         this.panel.updateHsvLabels(newColor);
         ColorPanel.setHsvProgress(this.panel, newColor);
         // Skips the wheel update and redraw when the color has not changed.
         if (this.panel.colorWheel.getSelectedColor() != newColor) {
            this.panel.colorWheel.setSelectedColor(newColor);
         }
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }

   public final ColorPanel panel;

   public RgbSeekBarListener(ColorPanel panel) {
      this.panel = panel;
   }
}
