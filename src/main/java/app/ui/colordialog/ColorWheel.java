/*
 * Draws a 200-pixel ring whose sweep gradient spans seven colors, with a center disc that shows
 * the selected color over a checker pattern. A touch outside the center sets the color from the
 * touch angle and runs the change runnable. A press that starts inside the center and is released
 * there reports the color to the selection listener. The selected color is kept only in
 * colorPaint, which drawing, getSelectedColor and setSelectedColor share.
 */
package app.ui.colordialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

import app.android.util.BitmapUtils;
import app.android.util.GeometryUtils;
import app.android.util.SystemUtil;

public final class ColorWheel extends View {
   public Paint backgroundPaint;
   public Paint ringPaint;
   public Paint colorPaint;
   /**
    * Shared by the ring shader and the touch interpolation, so both map an angle to the same
    * color.
    */
   public final int[] gradientColors;
   public boolean inCenter;
   /**
    * tracking stays true while a press that began in the center lasts; inCenter tracks whether
    * that finger is still inside, which sets the highlight alpha.
    */
   public boolean tracking;
   public Paint centerPaint;
   public ColorSelectedListener selectionListener;
   public Runnable changeListener;

   public ColorWheel(Context context, ColorSelectListener listener, int initialColor, int alpha) {
      super(context);
      this.selectionListener = listener;
      int[] colors = new int[7];
      // Each entry takes the constructor's alpha; the first and last are equal, so angles 0 and 1
      // meet without a seam.
      colors[0] = GeometryUtils.withAlpha(-65536, alpha);
      colors[1] = GeometryUtils.withAlpha(-65281, alpha);
      colors[2] = GeometryUtils.withAlpha(-16776961, alpha);
      colors[3] = GeometryUtils.withAlpha(-16711681, alpha);
      colors[4] = GeometryUtils.withAlpha(-16711936, alpha);
      colors[5] = GeometryUtils.withAlpha(-256, alpha);
      colors[6] = GeometryUtils.withAlpha(-65536, alpha);
      this.gradientColors = colors;
      // Centered at 0,0, which works because onDraw translates the canvas to the view center
      // before drawing.
      SweepGradient shader = new SweepGradient(0.0F, 0.0F, this.gradientColors, null);
      this.ringPaint = new Paint(1);
      this.ringPaint.setShader(shader);
      this.ringPaint.setStyle(Paint.Style.STROKE);
      // The width is in pixels, not dip, like the fixed size in onMeasure.
      this.ringPaint.setStrokeWidth(32.0F);
      // Copies the ring's stroke settings but swaps in a checker shader, so transparent gradient
      // colors show a pattern beneath.
      this.backgroundPaint = new Paint(this.ringPaint);
      int size = SystemUtil.dipToPixel(context, 10);
      this.backgroundPaint.setShader(BitmapUtils.createCheckerShader(size));
      this.colorPaint = new Paint(1);
      this.colorPaint.setColor(initialColor);
      this.colorPaint.setStrokeWidth(5.0F);
      this.centerPaint = new Paint(1);
      this.centerPaint.setShader(this.backgroundPaint.getShader());
   }

   public int getSelectedColor() {
      return this.colorPaint.getColor();
   }

   @Override
   public final void onDraw(Canvas canvas) {
      // The radius is 100 - 16 = 84, so the outer edge of the 32-pixel stroke lands exactly on the
      // view edge.
      float radius = 100.0F - this.ringPaint.getStrokeWidth() * 0.5F;
      float x1 = -radius;
      canvas.translate(100.0F, 100.0F);
      canvas.drawOval(new RectF(x1, x1, radius, radius), this.backgroundPaint);
      canvas.drawOval(new RectF(x1, x1, radius, radius), this.ringPaint);
      canvas.drawCircle(0.0F, 0.0F, 31.0F, this.centerPaint);
      canvas.drawCircle(0.0F, 0.0F, 32.0F, this.colorPaint);
      // While tracking, draws a ring at radius 37, at full alpha when the finger is in the center
      // and half alpha otherwise. setAlpha alters the paint color, so the saved color is restored
      // afterwards.
      if (this.tracking) {
         int color = this.colorPaint.getColor();
         this.colorPaint.setStyle(Paint.Style.STROKE);
         this.colorPaint.setAlpha(this.inCenter ? 255 : 128);
         canvas.drawCircle(0.0F, 0.0F, 32.0F + this.colorPaint.getStrokeWidth(), this.colorPaint);
         this.colorPaint.setStyle(Paint.Style.FILL);
         this.colorPaint.setColor(color);
      }

   }

   @Override
   public final void onMeasure(int width, int height) {
      // Ignores the measure specs and always takes 200 by 200 pixels.
      this.setMeasuredDimension(200, 200);
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      float x = event.getX() - 100.0F;
      float y = event.getY() - 100.0F;
      // Measured from the view center at 100,100 against the center disc radius of 32.
      boolean inside = Math.sqrt((double)(x * x + y * y)) <= 32.0;

      switch(event.getAction()) {
      // ACTION_DOWN: a press outside the center falls through to pick a color by angle.
      case 0:
         this.tracking = inside;
         if (inside) {
            this.inCenter = true;
            this.invalidate();
            return true;
         }
         break;
      // ACTION_UP: the listener fires only if the press began in the center and ends there.
      case 1:
         if (this.tracking) {
            ColorSelectedListener listener = this.selectionListener;
            if (inside && listener != null) {
               listener.onColorSelected(this.colorPaint.getColor());
            }

            this.tracking = false;
            this.invalidate();
            return true;
         }

         return true;
      // ACTION_MOVE continues below, either to pick by angle or to update the center highlight.
      case 2:
         break;
      default:
         return true;
      }

      if (!this.tracking) {
         // Map the touch angle onto the gradient and interpolate between neighbouring colors
         float angle = (float)Math.atan2(y, x) / 6.283185F;
         // atan2 gives -π..π, so dividing by 2π yields -0.5..0.5 and shifting negatives gives
         // 0..1; for example, -0.25 becomes 0.75. Only the angle counts, so any point outside the
         // center disc, even beyond the ring, picks a color.
         if (angle < 0.0F) {
            ++angle;
         }

         Paint paint = this.colorPaint;
         int[] colors = this.gradientColors;
         int color;
         if (angle <= 0.0F) {
            color = colors[0];
         } else if (angle >= 1.0F) {
            color = colors[colors.length - 1];
         } else {
            // For example, angle 0.25 gives position 1.5, start 1 and p 0.5, so each channel lies
            // halfway between colors[1] and colors[2]. Since angle is below 1, start + 1 stays in
            // range.
            float position = angle * (float)(colors.length - 1);
            int start = (int)position;
            float p = position - (float)start;
            int c0 = colors[start];
            int c1 = colors[start + 1];
            int a = Color.alpha(c0);
            int alpha = a + Math.round(p * (float)(Color.alpha(c1) - a));
            int r = Color.red(c0);
            int red = r + Math.round(p * (float)(Color.red(c1) - r));
            int g = Color.green(c0);
            int green = g + Math.round(p * (float)(Color.green(c1) - g));
            int b = Color.blue(c0);
            int blue = b + Math.round(p * (float)(Color.blue(c1) - b));
            color = Color.argb(alpha, red, green, blue);
         }

         paint.setColor(color);
         this.invalidate();
         Runnable listener = this.changeListener;
         if (listener != null) {
            // In the panel this is PanelRefresher, which moves the bars and labels along with the
            // wheel.
            listener.run();
         }

         return true;
      }

      // While tracking, moves only toggle inCenter, and the view is redrawn only when that
      // changes.
      if (this.inCenter == inside) {
         return true;
      }

      this.inCenter = inside;
      this.invalidate();
      return true;
   }

   public void setOnChangingListener(Runnable listener) {
      this.changeListener = listener;
   }

   public void setSelectedColor(int color) {
      this.colorPaint.setColor(color);
      this.invalidate();
   }

   public interface ColorSelectedListener {
      void onColorSelected(int color);
   }
}
