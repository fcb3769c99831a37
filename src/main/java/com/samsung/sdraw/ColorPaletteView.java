/*
 * Shows a fixed grid of 16 color swatches, eight per row in two rows, and draws a frame around the
 * selected one. The user picks a swatch by touch, by D-pad or through code. onSizeChanged derives
 * square cell bounds from the view width, and onDraw lays the cells out from those bounds and
 * resizes the view's own height. Key and touch handling both move selectedIndex and report the
 * chosen color through an optional listener. The last slot of colors doubles as a custom slot: a
 * color that has alpha 0xFE, or that setSelectedColor cannot match, is written into it.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;

public final class ColorPaletteView extends View {
	private final int ROW_COUNT = 2;
	private final int COLUMN_COUNT = 8;

	private final int COLOR_MATRIX_HORIZONTAL_INTERVAL = 2;
	private final int COLOR_MATRIX_VERTICAL_INTERVAL = 3;

	public static final int BORDER_COLOR = Color.rgb(19, 19, 19);
	/**
	 * Alpha 0xFE marks a transparent entry; onDraw draws a cell holding exactly this value with
	 * transparentDrawable instead of a solid fill.
	 */
	private static final int TRANSPARENT_COLOR = 0xFEFFFFFF;
	private static final int DEFAULT_COLOR = 0xFF676767;
	/**
	 * Sixteen swatches in row-major order, eight per row; the last entry is the one the selection
	 * and touch code treat specially, and it may be overwritten at run time.
	 */
	public int[] colors = { Color.rgb(255, 255, 255), Color.rgb(253, 255, 45), Color.rgb(255, 131, 93),
			Color.rgb(255, 0, 0), Color.rgb(255, 73, 201), Color.rgb(202, 133, 255), Color.rgb(56, 168, 255),
			Color.rgb(0, 0, 255), Color.rgb(22, 204, 121), Color.rgb(1, 148, 46), Color.rgb(4, 103, 46),
			Color.rgb(165, 165, 165), Color.rgb(114, 114, 114), Color.rgb(48, 48, 48), BORDER_COLOR,
			TRANSPARENT_COLOR };
	/**
	 * Index into colors of the highlighted cell; onDraw gets its column as the remainder and its
	 * row as the quotient after dividing by eight.
	 */
	public int selectedIndex = 0;
	public Rect gridBounds;
	public Rect cellBounds;
	public Rect selectionRect;
	public Paint fillPaint;
	public Paint outlinePaint;

	/**
	 * Optional; every notification below checks it for null first.
	 */
	public OnColorSelectedListener listener = null;
	public BitmapDrawable selectionDrawable = new BitmapDrawable(BitmapFactory.decodeByteArray(
			ImageData.ImageResources.selectionFrame, 0, 830));
	public BitmapDrawable cellDrawable = new BitmapDrawable(BitmapFactory.decodeByteArray(
			ImageData.ImageResources.cellFrame, 0, 592));
	public BitmapDrawable transparentDrawable = new BitmapDrawable(BitmapFactory.decodeByteArray(
			ImageData.ImageResources.transparentCell, 0, 1357));

	public interface OnColorSelectedListener {
		void onColorSelected(int color, int index);
	}

	public ColorPaletteView(Context context) {
		super(context);

		outlinePaint = new Paint();
		outlinePaint.setColor(Color.BLACK);
		outlinePaint.setStrokeWidth(0);
		outlinePaint.setStyle(Paint.Style.STROKE);

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * Highlights the cell holding color, or stores the color in the last cell. Example with the
	 * initial table: 0xFF123456 matches no swatch, so selectedIndex becomes 15 and colors[15] is
	 * replaced by it.
	 */
	public final void setSelectedColor(int color) {
		// A color with alpha 0xFE always takes the last cell
		if ((color & 0xFF000000) == 0xFE000000) {
			selectedIndex = colors.length - 1;
			colors[selectedIndex] = color;
		} else {
			// DEFAULT_COLOR is looked up as black.
			if (color == DEFAULT_COLOR) {
				color = Color.BLACK;
			}
			int loop;
			for (loop = 0; loop < colors.length; ++loop) {
				if (color == colors[loop]) {
					selectedIndex = loop;
					break;
				}
			}
			// The loop reached the end without a match, so the last slot is reused for the new
			// color.
			if (loop == colors.length) {
				selectedIndex = colors.length - 1;
				colors[selectedIndex] = color;
			}
		}
		invalidate();
	}

	/**
	 * Unlike setSelectedColor, this leaves selectedIndex unchanged when nothing matches, and it
	 * never rewrites the table.
	 */
	public final void setListenerAndColor(OnColorSelectedListener listener, int color) {
		this.listener = listener;

		// Or-ing in full alpha maps DEFAULT_COLOR's RGB to black whatever alpha the caller passed.
		if ((color | 0xFF000000) == DEFAULT_COLOR) {
			color = Color.BLACK;
		}
		for (int loop = 0; loop < colors.length; ++loop) {
			if (color == colors[loop]) {
				this.selectedIndex = loop;
				break;
			}
		}
		invalidate();
	}

	@Override
	public final void onDraw(Canvas canvas) {
		int leftDivider = 0;
		int topDivider = 0;

		int row, column;
		// draw the color matrix's a rectangle
		canvas.save();
		canvas.translate(leftDivider + getPaddingLeft(), topDivider + getPaddingTop());

		ViewGroup.LayoutParams params = getLayoutParams();
		int matrixWidthExcludingDividers = (getWidth() - leftDivider);
		int matrixHeightExcludingDividers;
		int rowCount;
		// Rounds colors.length / 8 up: 16 entries give exactly 2 rows, and 17 would give 3.
		if ((colors.length / 8F) > (colors.length / 8)) {
			rowCount = colors.length / 8 + 1;
		} else {
			rowCount = colors.length / 8;
		}
		// Height follows width: a width of 400 gives 50 per cell slot, so two rows need 100, plus
		// bottom padding. The layout params are set again on every draw.
		matrixHeightExcludingDividers = matrixWidthExcludingDividers / 8 * rowCount;
		params.height = matrixHeightExcludingDividers + getPaddingBottom();
		setLayoutParams(params);

		// gridBounds is set only in onSizeChanged, so cells are drawn once a size is known. The
		// loop always covers ROW_COUNT times COLUMN_COUNT cells.
		if (gridBounds != null) {
			final Rect rect = new Rect(cellBounds);
			// draw color matrix
			for (row = 0; row < ROW_COUNT; row++) {
				for (column = 0; column < COLUMN_COUNT; column++) {
					// Get the color for each square.
					int color = colors[row * COLUMN_COUNT + column];
					fillPaint.setColor(color);
					// Only the exact marker value gets transparentDrawable; any other color is
					// filled first and then overlaid with the cell frame.
					if (color == TRANSPARENT_COLOR) {
						transparentDrawable.setBounds(rect);
						transparentDrawable.draw(canvas);
					} else {
						canvas.drawRect(rect, fillPaint);
						cellDrawable.setBounds(rect);
						cellDrawable.draw(canvas);
					}
					// Each cell is shifted right by its width plus a 2-pixel gap.
					rect.offset(rect.width() + COLOR_MATRIX_HORIZONTAL_INTERVAL, 0);
				}
				// Offsetting by -rect.left returns to the first column, because cellBounds starts
				// at x 0. The rectangle also moves down by one row plus a 3-pixel gap.
				rect.offset(-rect.left, rect.height() + COLOR_MATRIX_VERTICAL_INTERVAL);
			}
		}
		// draw the focus
		column = selectedIndex % COLUMN_COUNT;
		row = selectedIndex / COLUMN_COUNT;

		selectionRect.set(cellBounds);
		selectionRect.offset((selectionRect.width() + COLOR_MATRIX_HORIZONTAL_INTERVAL) * column,
				(selectionRect.height() + COLOR_MATRIX_VERTICAL_INTERVAL) * row);
		selectionRect.left -= 1;
		selectionRect.top -= 1;
		selectionRect.right += 1;
		selectionRect.bottom += 1;
		selectionDrawable.setBounds(selectionRect);
		selectionDrawable.draw(canvas);

		canvas.restore();
	}

	/**
	 * Arrow keys move the highlight by one cell, or by one row of eight, within the bounds of
	 * colors. A move that would leave the table falls through to super. Left and right step
	 * through the flat index, so pressing right at index 7 reaches index 8 at the start of the
	 * second row. Enter reports the current color and is consumed even when no listener is set.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		int index;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			index = selectedIndex - COLUMN_COUNT;
			if (index >= 0 && index < colors.length) {
				selectedIndex = index;
				invalidate();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			index = selectedIndex + COLUMN_COUNT;
			if (index >= 0 && index < colors.length) {
				selectedIndex = index;
				invalidate();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			index = selectedIndex - 1;
			if (index >= 0 && index < colors.length) {
				selectedIndex = index;
				invalidate();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			index = selectedIndex + 1;
			if (index >= 0 && index < colors.length) {
				selectedIndex = index;
				invalidate();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_ENTER:
			if (listener != null) {
				listener.onColorSelected(colors[selectedIndex], selectedIndex);
			}
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Computes the square cell size from the width between the paddings. A width of 400 with no
	 * padding gives 400 / 8 = 50, minus 1, so cells are 49 by 49 and anchored at the origin. Only
	 * gridBounds' width affects the cell size.
	 */
	@Override
	public final void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);

		int leftDivider = 0;
		int rightDivider = 0;
		final int topDivider = 0;
		final int bottomDivider = 0;

		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();

		gridBounds = new Rect(getLeft() + paddingLeft + leftDivider, getTop() + paddingTop + topDivider, getRight()
				- paddingRight - rightDivider, getBottom() - paddingBottom - bottomDivider);

		int matrixWidthExcludingDividers = gridBounds.width();
		// Calculate the size of each cell.
		float matrixWidthExcludingDividersAverage = matrixWidthExcludingDividers / (float) COLUMN_COUNT;
		int cellWidth = ((int) matrixWidthExcludingDividersAverage) - 1;

		cellBounds = new Rect(0, 0, cellWidth, cellWidth);
		selectionRect = new Rect(cellBounds);
		// The highlight starts one pixel larger than a cell on each side; onDraw rebuilds it from
		// cellBounds before drawing.
		selectionRect.left -= 1;
		selectionRect.top -= 1;
		selectionRect.right += 1;
		selectionRect.bottom += 1;
		cellDrawable.setBounds(cellBounds);
	}

	/**
	 * Maps DOWN and MOVE positions to a cell and reports changes. It always returns true, so the
	 * view keeps receiving the rest of the gesture.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		int index = selectedIndex;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_MOVE) {
			// While dragging, ancestors are asked not to intercept, so a scrolling parent does not
			// take over a drag across the palette.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE: {
			float x = event.getX();
			float y = event.getY();
			int column;
			// Get the column.
			int columnBoundary;
			// Picks the first column whose right boundary exceeds x. Example: with a cell width of
			// 49 the boundaries are 51, 102 and 153, so x = 120 yields column 3, the third cell.
			for (column = 1; column <= COLUMN_COUNT; column++) {
				columnBoundary = (cellBounds.width() + COLOR_MATRIX_HORIZONTAL_INTERVAL) * column;
				if (x < columnBoundary) {
					break;
				}
			}
			// Get the row.
			int row;
			// Rows step by cell height alone, without the vertical gap.
			for (row = 1; row <= ROW_COUNT; row++) {
				int rowBoundary = cellBounds.height() * row;
				if (y < rowBoundary) {
					break;
				}
			}
			// If the row or column is selected out of the
			// range, we're going to use the maximum value possible.
			if (column > COLUMN_COUNT) {
				column = COLUMN_COUNT;
			}
			if (row > ROW_COUNT) {
				row = ROW_COUNT;
			}
			index = column - 1 + (row - 1) * COLUMN_COUNT;
			break;
		}
		// UP only plays the click; index still equals selectedIndex, so the code reaches the else
		// branch below.
		case MotionEvent.ACTION_UP:
			playSoundEffect(SoundEffectConstants.CLICK);
			break;
		}

		if (index != selectedIndex) {
			// Ignore the transparent color if the selection is out of touch
			// screen.
			if (index != (colors.length - 1) || event.getAction() == MotionEvent.ACTION_DOWN) {
				selectedIndex = index;
			}
			if (listener != null) {
				listener.onColorSelected(colors[selectedIndex], selectedIndex);
			}
			invalidate();

		}
		// if pressed original transparent color, listener may set new color
		// so, we call listener again.
		else {
			// Reached for a press, drag or release on the already selected last cell. The -1 index
			// sets this call apart from a normal selection.
			if (index == (colors.length - 1)) {
				if (listener != null) {
					listener.onColorSelected(colors[selectedIndex], -1);
				}
			}
		}

		return true;
	}
}
