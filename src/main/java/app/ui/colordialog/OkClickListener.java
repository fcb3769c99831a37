/*
 * Sends the wheel's current color through a new ColorSelectListener, so OK follows the same save,
 * notify and dismiss path as a tap on the wheel center.
 */
package app.ui.colordialog;

import android.content.DialogInterface;

public final class OkClickListener implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      (new ColorSelectListener(this.dialog)).onColorSelected(this.dialog.panel.getSelectedColor());
   }

   public final ColorDialog dialog;

   public OkClickListener(ColorDialog dialog) {
      this.dialog = dialog;
   }
}
