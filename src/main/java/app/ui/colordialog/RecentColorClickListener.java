/*
 * Previews a swatch's color, using the current opacity bar value as alpha, and updates the labels,
 * all bars and the wheel. It confirms nothing; the color is kept only through OK or a tap on the
 * wheel center.
 */
package app.ui.colordialog;

import android.view.View;

import app.android.util.GeometryUtils;

public final class RecentColorClickListener implements View.OnClickListener {
   @Override
   public final void onClick(View it) {
      int a = this.panel.alphaSeekBar.getProgress();
      int newColor = GeometryUtils.withAlpha((Integer)it.getTag(), a);
      this.panel.updateRgbLabels(newColor);
      ColorPanel.setRgbProgress(this.panel, newColor);
      this.panel.updateHsvLabels(newColor);
      ColorPanel.setHsvProgress(this.panel, newColor);
      if (this.panel.colorWheel.getSelectedColor() != newColor) {
         this.panel.colorWheel.setSelectedColor(newColor);
      }

   }

   public final ColorPanel panel;

   public RecentColorClickListener(ColorPanel panel) {
      this.panel = panel;
   }
}
