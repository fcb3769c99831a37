/*
 * Waits for the first layout, when the picker has its measured size, then removes itself so it
 * runs once. It sets a hue bitmap of that size as the picker's progress drawable. With orientation
 * 1, width and height are passed as measured; otherwise they are swapped.
 */
package app.ui.picker;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewTreeObserver;

import udk.android.colorpicker.HuePicker;

public final class HueLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   @Override
   public final void onGlobalLayout() {
      this.picker.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      HuePicker picker = this.picker;
      Drawable drawable;
      if (picker.orientation == 1) {
         Bitmap bitmap = HueBitmapFactory.createHueBitmap(this.picker.getMeasuredWidth(), this.picker.getMeasuredHeight());
         drawable = new BitmapDrawable(bitmap);
      } else {
         Bitmap bitmap = HueBitmapFactory.createHueBitmap(this.picker.getMeasuredHeight(), this.picker.getMeasuredWidth());
         drawable = new BitmapDrawable(bitmap);
      }

      picker.setProgressDrawable(drawable);
   }

   public final HuePicker picker;

   public HueLayoutListener(HuePicker picker) {
      this.picker = picker;
   }
}
