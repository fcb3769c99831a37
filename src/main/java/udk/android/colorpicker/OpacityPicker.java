/*
 * A seek bar for opacity with a range of 0 to 255. Its changes go to an OpacitySeekBarListener
 * built around this picker. A boolean styled attribute, read once at construction, decides whether
 * the bar is visible or removed from layout.
 */
package udk.android.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.view.m0;

import app.ui.picker.OpacitySeekBarListener;
import picker.PathType;

public class OpacityPicker extends OrientedSeekBar {

	public interface OnOpacityPickedListener {
		public void onPicked();
	}
	
	public OpacityPicker(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
		PathType.dpToPx(context, 200.0F);
		
		this.setMax(255);
		
		this.setOnSeekBarChangeListener(new OpacitySeekBarListener(this));
		
		// Index 0 of these attributes is the visibility flag. It defaults to true when the layout
		// omits it, so the picker shows unless told otherwise.
		TypedArray typedArray =
				context.obtainStyledAttributes(attrs, m0.T0, 0, 0);

		try
		{
			//determines whether or not to show opacity control
			if( typedArray.getBoolean(0, true))
			{
				//show
				setVisibility(VISIBLE);
			}
			else {
				//hide
				setVisibility(GONE);
			}
		}
		finally
		{
			// Recycling happens in finally, so the TypedArray is released even if reading it
			// throws.
			typedArray.recycle();
		}
	}
	
	@Override
	public synchronized void setProgress(final int op)
	{
		super.setProgress(op);
	}

	public void setOp(final int hexVal) {
	}

	public void setOnOpacityPickedListener(OnOpacityPickedListener pickedListener) {
	}

	public void setCanUpdateHexVal(boolean canUpdateHexVal) {
	}
}
