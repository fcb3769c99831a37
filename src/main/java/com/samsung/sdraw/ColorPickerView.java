/*
 * Image view that shows a generated color field with a draggable thumb and reports touched colors
 * to a listener. onSizeChanged rebuilds the field at each new size: the horizontal position gives
 * the hue, and each column fades vertically from one fixed color through its hue to another.
 * Touches sample that bitmap, move the thumb there and notify the listener. updateSelectedColor
 * works the other way: it finds the first pixel of a color and places the thumb on it. Both paths
 * share thumbBounds, and onDraw paints the thumb over the field.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.lang.reflect.Array;

public final class ColorPickerView extends ImageView {
	/**
	 * Receives the sampled color on every touch event, with alpha forced to 0xFE.
	 */
	public interface ColorChangeListener {
		void onColorChanged(int paramInt);
	}

	/**
	 * Hue stops for the horizontal strip, paired one-to-one with the paletteposition offsets.
	 */
	private static final int[] palette = { -65536, -256, -16711936, -16711681, -16776961, -65281 };

	private static final float[] paletteposition = { 0.0F, 0.2F, 0.4F, 0.6F, 0.8F, 1.0F };

	/**
	 * Vertical offsets that put the column's hue at mid-height, between the two fixed end colors.
	 */
	private static final float[] grayPosition = { 0.0F, 0.5F, 1.0F };
	public BitmapDrawable thumbDrawable;
	public Rect thumbBounds;
	public Bitmap paletteBitmap;
	public Paint borderPaint;
	/**
	 * Set only by updateSelectedColor; touches leave it alone, and onSizeChanged re-applies it to
	 * place the thumb on the new field.
	 */
	public int selectedColor;
	public int thumbWidth = 0;
	public int thumbHeight = 0;
	public ColorChangeListener listener = null;

	public ColorPickerView(Context context) {
		super(context);
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

		Bitmap bitmap = BitmapFactory.decodeByteArray(ImageData.ImageResources.pickerThumb, 0, 339);
		this.thumbDrawable = new BitmapDrawable(bitmap);
		// Thumb size is the intrinsic size times half the density, e.g. density 1.5 and a 40 px
		// image give 30 px.
		this.thumbWidth = ((int) (displayMetrics.density / 2.0F * this.thumbDrawable.getIntrinsicWidth()));
		this.thumbHeight = ((int) (displayMetrics.density / 2.0F * this.thumbDrawable.getIntrinsicHeight()));
		this.thumbBounds = new Rect(0, 0, this.thumbWidth, this.thumbHeight);
		this.thumbDrawable.setBounds(this.thumbBounds);
		this.borderPaint = new Paint(1);
		this.borderPaint.setColor(-7566196);
		this.borderPaint.setStrokeWidth(2.0F);
		this.borderPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Stores rgb (24-bit) as selected. If it matches a palette entry or the fixed blue, the thumb
	 * does not move; otherwise the thumb moves to the first matching pixel, scanning column by
	 * column from the left. With no match, or no field yet, the thumb stays put. The scan may make
	 * width × height getPixel calls.
	 */
	public final void updateSelectedColor(ColorPaletteView palette, int rgb) {
		int index;
		if (palette != null) {
			for (index = 0; index < palette.colors.length - 1; index++) {
				if (rgb == (palette.colors[index] & 0xFFFFFF)) {
					this.selectedColor = rgb;
					return;
				}
			}
		}
		if (rgb == (Color.rgb(0, 0, 255) & 0xFFFFFF)) {
			this.selectedColor = rgb;
			return;
		}
		if (this.paletteBitmap != null) {
			scan:
			for (index = 0; index < this.paletteBitmap.getWidth(); index++) {
				for (int pos = 0; pos < this.paletteBitmap.getHeight(); pos++) {
					if (rgb != (this.paletteBitmap.getPixel(index, pos) & 0xFFFFFF))
						continue;
					// Centres the thumb on the hit, then shifts it back inside the view, e.g. view
					// width 100, thumb width 20 and a hit at x 5 give left -5, which is shifted to
					// 0..20.
					this.thumbBounds.set(index - this.thumbWidth / 2, pos - this.thumbHeight / 2, index + this.thumbWidth / 2, pos + this.thumbHeight / 2);
					if (this.thumbBounds.left < 0)
						this.thumbBounds.offset(-this.thumbBounds.left, 0);
					if (this.thumbBounds.right > getWidth())
						this.thumbBounds.offset(getWidth() - this.thumbBounds.right, 0);
					if (this.thumbBounds.top < 0)
						this.thumbBounds.offset(0, -this.thumbBounds.top);
					if (this.thumbBounds.bottom > getHeight()) {
						this.thumbBounds.offset(0, getHeight() - this.thumbBounds.bottom);
					}
					this.thumbDrawable.setBounds(this.thumbBounds);
					break scan;
				}
			}
		}

		this.selectedColor = rgb;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.thumbDrawable.draw(canvas);
		canvas.drawRect(0.0F, 0.0F, getWidth(), getHeight(), this.borderPaint);
	}

	@Override
	public final void onSizeChanged(int widthNew, int heightNew, int widthOld, int heightOld) {
		super.onSizeChanged(widthNew, heightNew, widthOld, heightOld);
		// Rebuilds only on a real size change, recycling the old bitmap first so its memory is
		// freed before the new allocation.
		if ((widthNew != widthOld) || (heightNew != heightOld)) {
			if (this.paletteBitmap != null) {
				this.paletteBitmap.recycle();
				this.paletteBitmap = null;
			}

			Bitmap bitmap = null;
			// A zero or negative size leaves the field null, so touches then sample nothing.
			if ((widthNew > 0) && (heightNew > 0)) {
				// Scratch bitmap: only its first row is drawn, holding the horizontal hue gradient
				// that each column samples.
				Bitmap colors = Bitmap.createBitmap(widthNew, heightNew, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(colors);
				LinearGradient shader = new LinearGradient(0.0F, 0.0F, widthNew, 0.0F, palette, paletteposition, Shader.TileMode.CLAMP);
				Paint paint = new Paint(1);
				paint.setShader(shader);
				paint.setStyle(Paint.Style.FILL);
				paint.setDither(true);
				canvas.drawRect(new Rect(0, 0, widthNew, 1), paint);
				// Top, middle and bottom colors per column, with the middle taken from the sampled
				// hue.
				int[][] grayGradient = (int[][]) Array.newInstance(Integer.TYPE, new int[] { widthNew, 3 });
				for (int x = 0; x < widthNew; x++) {
					grayGradient[x][0] = -1;
					grayGradient[x][1] = colors.getPixel(x, 0);
					grayGradient[x][2] = -16777216;
				}
				// Freed as soon as every column's hue has been copied out.
				colors.recycle();

				bitmap = Bitmap.createBitmap(widthNew, heightNew, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
				paint = new Paint(1);
				paint.setStyle(Paint.Style.FILL);
				paint.setDither(true);
				// Each one-pixel column gets its own vertical shader, so its hue shows at
				// mid-height.
				for (int x = 0; x < widthNew; x++) {
					LinearGradient gradient = new LinearGradient(0.0F, 0.0F, 0.0F, heightNew, grayGradient[x], grayPosition, Shader.TileMode.CLAMP);
					paint.setShader(gradient);
					canvas.drawLine(x, 0.0F, x, heightNew, paint);
				}
			}

			this.paletteBitmap = bitmap;
			setImageBitmap(this.paletteBitmap);
			// Places the thumb on the new field for the color already selected.
			updateSelectedColor(null, this.selectedColor);
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// While the action code is 2, keeps the parent from taking the gesture so the drag stays
		// with the picker.
		if ((event.getAction() == 2) && (getParent() != null)) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		int xPosition = (int) event.getX();
		int yPosition = (int) event.getY();
		// Clamps the point into the bitmap so getPixel stays in range, e.g. x 250 on a 200-wide
		// field becomes 199.
		if (xPosition < 0) {
			xPosition = 0;
		}
		if (yPosition < 0) {
			yPosition = 0;
		}
		// Stays -1 when no field exists, which after masking falls into the white case below.
		int newcolorToSet = -1;
		if (paletteBitmap != null) {
			if (paletteBitmap.getWidth() <= xPosition)
				xPosition = paletteBitmap.getWidth() - 1;
			if (paletteBitmap.getHeight() <= yPosition) {
				yPosition = paletteBitmap.getHeight() - 1;
			}
			newcolorToSet = paletteBitmap.getPixel(xPosition, yPosition);
		}
		// Same centring and clamping as in updateSelectedColor.
		thumbBounds.set(xPosition - thumbWidth / 2, yPosition - thumbHeight / 2, xPosition + thumbWidth / 2, yPosition + thumbHeight / 2);
		if (thumbBounds.left < 0)
			thumbBounds.offset(-thumbBounds.left, 0);
		if (thumbBounds.right > getWidth())
			thumbBounds.offset(getWidth() - thumbBounds.right, 0);
		if (thumbBounds.top < 0)
			thumbBounds.offset(0, -thumbBounds.top);
		if (thumbBounds.bottom > getHeight()) {
			thumbBounds.offset(0, getHeight() - thumbBounds.bottom);
		}
		thumbDrawable.setBounds(thumbBounds);
		if (listener != null) {
			newcolorToSet &= 0xFFFFFF;
			// Pure white is reported as 0xFEFEFE
			if (newcolorToSet == (Color.rgb(255, 255, 255) & 0xFFFFFF)) {
				newcolorToSet = 0xFEFEFE;
			}
			// Alpha is fixed at 0xFE; selectedColor is not changed here.
			listener.onColorChanged(0xFE000000 | newcolorToSet & 0xFFFFFF);
		}
		invalidate();
		// Consumes every touch event, so the view keeps receiving the rest of the gesture.
		return true;
	}
}
