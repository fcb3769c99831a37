/*
 * Handles a confirmed color. If the panel has a recent file, it moves the color, forced opaque, to
 * the front of the stored list and writes the first ten entries back under the recent key. It then
 * passes the original color, alpha included, to the dialog's listener and dismisses the dialog.
 */
package app.ui.colordialog;

import androidx.core.view.m0;

import java.util.ArrayList;

import kotlin.reflect.p_2;

import app.android.util.GeometryUtils;
import app.android.util.PropertyFile;

public final class ColorSelectListener implements ColorWheel.ColorSelectedListener {
   @Override
   public final void onColorSelected(int color) {
      ColorPanel panel = this.dialog.panel;
      if (panel.recentFile != null) {
         int opaqueColor = GeometryUtils.withAlpha(color, 255);
         // Never null here, because recentFile is set; it holds ten entries.
         ArrayList recent = panel.getRecentColors();

         // Move the chosen color to the front of the recent list
         while(recent.remove(Integer.valueOf(opaqueColor))) {
         }

         Integer first = opaqueColor;
         recent.add(0, first);
         String recentText = "";

         for(int i = 0; i < recent.size() && i < 10; ++i) {
            StringBuilder builder = p_2.i(recentText);
            builder.append(recent.get(i));
            builder.append(",");
            recentText = builder.toString();
         }

         // Strips the single trailing comma left by the loop.
         recentText = recentText.replaceAll(",$", "");

         try {
            PropertyFile propertyFile = new PropertyFile(panel.recentFile.getAbsolutePath(), true);
            propertyFile.properties.put("recent", recentText);
            propertyFile.save();
         } catch (Exception e) {
            m0.o(e.getMessage(), e);
         }
      }

      ColorWheel.ColorSelectedListener listener = this.dialog.listener;
      // The dialog is dismissed only when a listener is set.
      if (listener != null) {
         listener.onColorSelected(color);
         this.dialog.dismiss();
      }

   }

   public final ColorDialog dialog;

   public ColorSelectListener(ColorDialog dialog) {
      this.dialog = dialog;
   }
}
