/*
 * Copies the wheel's selected color into every panel label and bar; the wheel runs it each time a
 * color is picked by angle.
 */
package app.ui.colordialog;

public final class PanelRefresher implements Runnable {
   @Override
   public final void run() {
      this.panel.setColor(this.panel.colorWheel.getSelectedColor());
   }

   public final ColorPanel panel;

   public PanelRefresher(ColorPanel panel) {
      this.panel = panel;
   }
}
