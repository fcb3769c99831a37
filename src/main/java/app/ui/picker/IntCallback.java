/*
 * A callback that receives one chosen int value.
 */
package app.ui.picker;

public interface IntCallback {
   void onValueSelected(int value);
}
