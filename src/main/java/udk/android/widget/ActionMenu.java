/*
 * Draws three stacked squares, filled translucent white and outlined faint black, near the right
 * edge of the view, with every size taken from the view height.
 */
package udk.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ActionMenu extends View {
	public Paint fillPaint;
	public Paint strokePaint;

	public ActionMenu(Context context, AttributeSet attrs) {
		super(context, attrs);


		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0x88FFFFFF);

		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0x44000000);
	}


	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();
		// With a pad of height/13 and cells of three pads, the three cells and their gaps take
		// twelve pads; a height of 130 gives cells of 30 at tops 10, 50 and 90, ending at 120 with
		// a 20-pixel gap on the right.
		int pad = height/13;
		int cellWidth = pad*3;
		Path rect = new Path();
		int left = width-cellWidth-pad*2;
		int top = pad;
		for(int m=0;m<3;m++){
			rect.addRect(new RectF(left,top,left+cellWidth,top+cellWidth), Path.Direction.CW);
			top += pad+cellWidth;
		}


		canvas.drawPath(rect, fillPaint);
		canvas.drawPath(rect, strokePaint);
	}


}
