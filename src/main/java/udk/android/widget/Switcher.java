/*
 * Draws a segmented on/off style control that splits the padded area into equal cells, one per
 * title, fills only the selected cell's part of a rounded background, outlines the whole shape and
 * centers each title in its cell. A finger lifted over another cell selects it and redraws;
 * setSelected changes the selection from code. The paints set in initPaints are what the color and
 * size setters change later.
 */
package udk.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Switcher extends View {

	public interface OnStateChangeListener {
		
		void onStateChanged();
	}
	public String[] titles;
	public int selectedIndex;
	public Paint backgroundPaint;
	public Paint borderPaint;
	public Paint selectedTextPaint;
	public Paint textPaint;
	public boolean drawSeparator;

	public Switcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();

	}

	/**
	 * Resets titles to "On" and "Off" and the selection to 0; borderPaint and textPaint copy the
	 * background color at this moment, so setBackGroundColor later recolors the border but not the
	 * unselected text.
	 */
	public final void initPaints() {
		titles = new String[]{"On", "Off"};
		selectedIndex = 0;
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(0xFF33B5E5);

		borderPaint = new Paint(backgroundPaint);
		borderPaint.setStyle(Paint.Style.STROKE);

		textPaint =  new Paint(backgroundPaint);

		selectedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedTextPaint.setColor(0xFFFFFFFF);
		
		
	}

	public Switcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	

	public String getSelectedTitle(){
		return titles[selectedIndex];
	}

	public int getSelected(){
		return selectedIndex;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		RectF bounds = new RectF(getPaddingLeft(), getPaddingTop(), getWidth()-getPaddingRight(), getHeight()-getPaddingBottom());
		Path backgroundPath = new Path();
		backgroundPath.addRoundRect(bounds, bounds.height() * 0.2f, bounds.height() * 0.2f, Path.Direction.CW);
		canvas.save();
		// Each cell is width / number of titles; with bounds 200 wide and two titles, selecting 1
		// clips to 100 to 200, so the rounded fill appears only behind that cell while the border
		// drawn after restore outlines the whole shape.
		float x = bounds.width()/titles.length;
		float left = bounds.left + selectedIndex * x;
		canvas.clipRect(left, 0, left + x, getHeight());// current selected area

		canvas.drawPath(backgroundPath, backgroundPaint);
		canvas.restore();

		canvas.drawPath(backgroundPath, borderPaint);




		//draw line
		if(drawSeparator && titles.length > 1){
			RectF bounds2 = new RectF(getPaddingLeft(), getPaddingTop(), getWidth()-getPaddingRight(), getHeight()-getPaddingBottom());

			float x2 = bounds2.width()/titles.length;
			float left2 = bounds2.left;
			// n titles give n - 1 separator lines, one at each inner cell boundary.
			for(int m = 0;m < titles.length-1; m++){
				left2 += x2;
				canvas.drawLine(left2, 0, left2, getHeight(), borderPaint);
			}
		}


		//draw text
		for(int m = 0;m < titles.length; m++){
			float x2 = bounds.width()/titles.length;
			float left2 = bounds.left + m * x2;
			RectF b = new RectF(left2, 0, left2 + x2, getHeight());

			Paint paint = (m==selectedIndex?selectedTextPaint:textPaint);
			Rect textBound = new Rect();
			paint.getTextBounds(titles[m], 0, titles[m].length(), textBound);
			// drawText positions the baseline, so subtracting the text bounds' center from the
			// cell center centers the glyphs themselves.
			canvas.drawText(titles[m], b.centerX()-textBound.centerX(), b.centerY()-textBound.centerY(), paint);
		}

	}

	public void setDrawSeparator(boolean drawSeparator) {
		this.drawSeparator = drawSeparator;
		invalidate();
	}

	/**
	 * Unlike a tap, the index is stored as given, and postInvalidate allows the call from a non-UI
	 * thread.
	 */
	public void setSelected(int index){
		selectedIndex = index;
		postInvalidate();
	}

	public void setTitleTextSize(float size){
		textPaint.setTextSize(size);
		selectedTextPaint.setTextSize(size);
		invalidate();
	}

	public void setTextColor(int color){
		textPaint.setColor(color);
		invalidate();
	}

	public void setSelctedTextColor(int color){
		selectedTextPaint.setColor(color);
		invalidate();
	}

	public void setBackGroundColor(int color){
		backgroundPaint.setColor(color);
		borderPaint.setColor(color);
		invalidate();
	}

	public void setOnStateChangeListener(OnStateChangeListener stateChageListener) {
		// state changes are not reported
	}


	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP){
			RectF bounds = new RectF(getPaddingLeft(), getPaddingTop(), getWidth()-getPaddingRight(), getHeight()-getPaddingBottom());
			float x2 = bounds.width()/titles.length;
			// The cell index is the floor of the offset from bounds.left over the cell width, so x
			// = 150 with cells of 100 gives 1; taps left of the bounds give a negative index and
			// are ignored.
			int clicked = (int) Math.floor((event.getX() - bounds.left)/x2);
			if(clicked >= 0 && clicked < titles.length && clicked!=selectedIndex){
				selectedIndex = clicked;
				invalidate();
			}
		}

		// Returning true for every event keeps the gesture coming to this view, which is needed
		// for the ACTION_UP check to run.
		return true;
	}

}
