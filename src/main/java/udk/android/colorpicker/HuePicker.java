package udk.android.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

import app.ui.picker.HueLayoutListener;
import app.ui.picker.HueSeekBarListener;

/**
 * A bar of hues (0 to 360); moving it picks a hue. Its picture of the hues is made on its first
 * layout, when its size is known.
 */
public class HuePicker extends OrientedSeekBar {

	public interface OnHuePickedListener {
		public void onPicked(int hue);
	}

	public int hue;
	public OnHuePickedListener pickedListener;

	public HuePicker(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setMax(360);
		setOnSeekBarChangeListener(new HueSeekBarListener(this));
		getViewTreeObserver().addOnGlobalLayoutListener(new HueLayoutListener(this));
	}

	/** The hue is picked: the listener hears it. */
	public void setHue(final int hue) {
		this.hue = hue;
		if (pickedListener != null) pickedListener.onPicked(hue);
	}

	public void setOnHuePickedListener(OnHuePickedListener pickedListener) {
		this.pickedListener = pickedListener;
	}
}
