package udk.android.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A box of the colours of one hue: saturation grows to the right, value (brightness) upwards. A
 * touch picks the colour under it.
 */
public class SatValPicker extends View {

	public interface OnColorSelectedListener {
		public void onColorSelected(int color);
	}

	public int hue;
	public float saturation;
	public float value = 1f;
	public OnColorSelectedListener selectedListener;
	final Paint paint = new Paint();

	public SatValPicker(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/** The box shows hue; the colour at the picked place is reported again. */
	public void setHue(int hue) {
		this.hue = hue;
		invalidate();
		notifyColor();
	}

	public int getColor() {
		return Color.HSVToColor(new float[] {hue, saturation, value});
	}

	public void setOnColorSelectedListener(OnColorSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}

	void notifyColor() {
		if (selectedListener != null) selectedListener.onColorSelected(getColor());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int w = getWidth(), h = getHeight();
		// white to the hue across, then black to transparent from the bottom up
		paint.setShader(new LinearGradient(0, 0, w, 0, Color.WHITE, Color.HSVToColor(new float[] {hue, 1f, 1f}), Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, h, paint);
		paint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, h, paint);
		paint.setShader(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int w = getWidth(), h = getHeight();
		if (w < 1 || h < 1) return false;
		saturation = Math.max(0f, Math.min(1f, event.getX() / w));
		value = Math.max(0f, Math.min(1f, 1f - event.getY() / h));
		invalidate();
		notifyColor();
		return true;
	}
}
