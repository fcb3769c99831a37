/*
 * Fills a bitmap with fully saturated, full-value hues running from 0 up to below 360 along its
 * longer side. For example, width 360 and height 10 give hue x at column x, and square bitmaps run
 * vertically. A zero width or height makes Bitmap.createBitmap throw.
 */
package app.ui.picker;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class HueBitmapFactory {
   public static Bitmap createHueBitmap(int width, int height) {
      Bitmap hueBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

      for(int x = 0; x < width; ++x) {
         float hue = 0.0F;
         // The hue runs along the longer side of the bitmap
         if (width > height) {
            hue = x * 360.0F / width;
         }

         for(int y = 0; y < height; ++y) {
            if (width <= height) {
               hue = y * 360.0F / height;
            }

            hueBitmap.setPixel(x, y, Color.HSVToColor(new float[]{hue, 1.0F, 1.0F}));
         }
      }

      return hueBitmap;
   }
}
