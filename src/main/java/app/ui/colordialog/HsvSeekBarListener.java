/*
 * After a user drag, rebuilds the color from the hue, saturation and brightness bars plus the
 * opacity bar. It then updates both label sets, the RGB bars and the wheel, leaving the HSV bars
 * where the user put them.
 */
package app.ui.colordialog;

import android.graphics.Color;
import android.widget.SeekBar;

public final class HsvSeekBarListener implements SeekBar.OnSeekBarChangeListener {
   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if (fromUser) {
         float h = (float)this.panel.hueSeekBar.getProgress();
         // Percent progress back to 0..1; for example, 40 becomes 0.4.
         float s = (float)this.panel.saturationSeekBar.getProgress() / 100.0F;
         float v = (float)this.panel.brightnessSeekBar.getProgress() / 100.0F;
         int a = this.panel.alphaSeekBar.getProgress();
         int newColor = Color.HSVToColor(a, new float[]{h, s, v});
         this.panel.updateHsvLabels(newColor);
         this.panel.updateRgbLabels(newColor);
         ColorPanel.setRgbProgress(this.panel, newColor);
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

   public HsvSeekBarListener(ColorPanel panel) {
      this.panel = panel;
   }
}
