/*
 * Wraps a ColorPanel in an AlertDialog. It keeps the caller's listener and start color in fields
 * that ColorSelectListener reads when a color is confirmed. The panel gets a ColorSelectListener
 * bound to this dialog, so a tap on the wheel center and the OK button reach the same handler.
 */
package app.ui.colordialog;

import android.app.AlertDialog;
import android.content.Context;

import java.io.File;

import app.android.util.SystemUtil;

public final class ColorDialog extends AlertDialog {
   public ColorWheel.ColorSelectedListener listener;
   public int initialColor;
   public ColorPanel panel;

   public ColorDialog(Context context, ColorWheel.ColorSelectedListener listener, int initialColor, int alpha, File recentFile) {
      super(context);
      this.listener = listener;
      this.initialColor = initialColor;
      this.panel = new ColorPanel(this.getContext(), new ColorSelectListener(this), this.initialColor, alpha, recentFile);
      if (SystemUtil.needWhiteBackgroundForTheme(context)) {
         this.panel.setBackgroundColor(-1);
      }

      this.setView(this.panel);
   }

   public static void show(Context context, int initialColor, ColorWheel.ColorSelectedListener listener, File recentFile, int alpha) {
      ColorDialog dialog = new ColorDialog(context, listener, initialColor, alpha, recentFile);
      dialog.setTitle("Choose Color");
      // Hides the opacity label and bar, but the alpha argument still sets the alpha of the
      // wheel's gradient colors.
      dialog.panel.setUseAlphaPannel(false);
      dialog.setButton("OK", new OkClickListener(dialog));
      dialog.show();
   }
}
