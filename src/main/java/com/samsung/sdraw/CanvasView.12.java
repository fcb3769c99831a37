package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import callback.MatrixListener;
import com.samsung.spen.core.canvas.CanvasContainer;
import java.util.ArrayList;
import java.util.LinkedList;
import util.Sha1Math;

/**
 * @brief 실제 그림을 그릴 수 있는 CanvasView
 */

public class CanvasView extends View implements CanvasContract {
	public int activeTextIndex = -1;
	public boolean textBoxActive = false;

	public int deleteButtonHeight;
	public int handleWidth; // controllerButton의 너비
	public int pickerArrowHeight; // picker Arrow의 높이를 저장하는 변수
	public int pickerArrowWidth; // picker Arrow의 넓이를 저장하는 변수
	public Drawable pressedDrawable;// 선택된 텍스트박스의 배경으로 사용할 Drawable
	public GestureListener gestureCallback;
	public ModeChangedListener modeListener;

	public ActiveCanvasSession engine;
	public int handleOffsetX; // 위치보정용
	public int handleOffsetY; // 위치보정용
	public int textBoxWidth = 200;
	public int textBoxHeight = 200;
	public boolean removeLongPressStroke = true;
	public LinkedList<DrawingObject> actionHistory;

	public HoverHolder hoverHelper;

	public Rect bounds;
	public TextSettings textSettings;
	public ArrayList<ArrayList<Integer>> pointGroups;

	public PenSettings currentPenSettings;
	public HandlePosition handlePosition;
	public EditText textEditor;
	public SpannableStringBuilder textBuffer;

	public ContentListener initializeFinishListener;
	public ObjectListener listener;
	public SettingViewShowListener settingViewShowListener;
	public float availableTextHeight;

	public LabeledTextView resourceLoader;
	public Object[] spanCache = new Object[7];

	public Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;
	public View.OnTouchListener touchListener2;
	public DrawContext zoomController;
	public RectF canvasBounds = new RectF(0, 0, 800, 480);

	public int lastAction;
	public PenSettings penSettingInfo;
	public boolean dirty = false;

	public String assetPath = "";
	public String fontDirectory = "/system/fonts/";

	public View.OnHoverListener hoverListener = null;

	public boolean allowResize = false;
	public ArrayList<CanvasObject> objectList;
	public boolean drawEnabled = true;
	public boolean dragging = false;
	public boolean drawableEnabled = true;
	public boolean layoutInProgress = false;

	public ActionListener actionListener = null;

	public boolean zoomEnabled = true;
	public boolean changed = false;

	public int pendingActionCount = 0;

	public boolean showGuides = false;

	public boolean colorPickerMode = false;
	public Marker colorPickedListener = null;

	public boolean locked = false;

	public boolean multiTouchCancel = true;

	public ImageButton handleButton;
	public ImageButton closeButton;
	public ImageView imageView;

	public boolean buttonsVisible = true;

	@Override
	public final void createTextBox2(Point point) {
		if (engine == null) {
			return;
		}
		if (engine.state.editingDisabled) {
			return;
		}

		if (!dragging) {
			createTextBoxViews();
			dragging = true;
		}

		textEditor.setBackgroundDrawable(pressedDrawable);
		textEditor.setPadding(40, 40, 40, 40);

		if (buttonsVisible) {
			textEditor.setFocusableInTouchMode(true);
		}

		applyStyleFlags(engine.state.styleFlags);
		getMaxTextSize();

		RectF rectF = new RectF(engine.state.getBounds());
		// After the shift the rect runs from (-left, -top) to (right - 2*left, bottom - 2*top);
		// bounds (10, 20, 810, 500) become (-10, -20, 790, 460). The editor views and style flags
		// above are already applied even when the point falls outside and this returns.
		rectF.offset(-2 * rectF.left, -2 * rectF.top);

		if (!rectF.contains(point.x, point.y)) {
			return;
		}

		RelativeLayout parent = (RelativeLayout) getParent();

		if (parent != null) {

			layoutInProgress = true;

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textEditor
					.getLayoutParams();

			// Adding getLeft() back two lines down cancels this subtraction, so the net margin is
			// point.x - 30; a tap at x = 100 gives leftMargin 70.
			layoutParams.leftMargin = point.x - 30 - getLeft();
			layoutParams.topMargin = point.y - 30 - getTop();
			layoutParams.width = textBoxWidth;
			layoutParams.height = textBoxHeight;

			layoutParams.leftMargin = layoutParams.leftMargin + getLeft();
			layoutParams.topMargin = layoutParams.topMargin + getTop();

			// The clamping below compares content coordinates from mapPoint against rectF, but
			// writes its results back as view margins.
			PointF contentPoint = engine.bitmapCache.mapPoint(new PointF(layoutParams.leftMargin,
					layoutParams.topMargin));

			if (contentPoint.x + layoutParams.width > rectF.right) {
				layoutParams.leftMargin = (int) Sha1Math.offset(this,
						layoutParams.width, rectF.right);
			}
			if (contentPoint.x < rectF.left) {
				layoutParams.leftMargin = (int) rectF.left;
			}
			if (contentPoint.y + layoutParams.height > rectF.bottom) {
				layoutParams.topMargin = (int) Sha1Math.offset(this,
						layoutParams.height, rectF.bottom);
			}
			if (contentPoint.y < rectF.top) {
				layoutParams.topMargin = (int) rectF.top;
			}

			// Once the box passes the view's right or bottom edge, the opposite margin is set to
			// the far edge of the box; otherwise it is 0.
			if (layoutParams.leftMargin + layoutParams.width > getRight()) {
				layoutParams.rightMargin = layoutParams.leftMargin
						+ layoutParams.width;
			} else {
				layoutParams.rightMargin = 0;
			}
			if (layoutParams.topMargin + layoutParams.height > getBottom()) {
				layoutParams.bottomMargin = layoutParams.topMargin
						+ layoutParams.height;
			} else {
				layoutParams.bottomMargin = 0;
			}

			if (isVisible) {
				textEditor.setPivotX(39f);
				textEditor.setPivotY(39f);
				textEditor.setScaleX(getScale());
				textEditor.setScaleY(getScale());
			}
			try {
				textEditor.setText("");
				textEditor.setLayoutParams(layoutParams);
				// Space left for text below the box top; bounds height 480 at top 0 with topMargin
				// 70 gives 410.
				availableTextHeight = engine.state.getBounds().height()
						- layoutParams.topMargin - engine.state.getBounds().top;
			} catch (Exception e) {
				e.printStackTrace();
			}

			FontSpan fontSpan = new FontSpan(engine.state.fontName);
			// A family missing from the typeface cache is loaded from its font path. If loading
			// fails, sans serif is used and written back into textSettings so later boxes agree.
			if (!FontSpan.typefaceCache.containsKey(this.textSettings.fontFamily)) {

				try {
					Typeface typeFaceFromFile = Typeface
							.createFromFile(FontSpan.fontPaths
									.get(this.textSettings.fontFamily));
					textEditor.setTypeface(typeFaceFromFile);
				} catch (Exception ex) {
					textEditor.setTypeface(Typeface.create(Typeface.SANS_SERIF,
							Typeface.NORMAL));
					this.textSettings.setFontFamily("Sans serif");
				}
				String text = String.format("createTextBox(Point) => %s : not cached", ( new StringBuilder(String
						.valueOf(this.fontDirectory))).append(
						this.textSettings.fontFamily).toString());

			} else {

				Typeface typefaceFromCache = FontSpan.typefaceCache
						.get(this.textSettings.fontFamily);

				textEditor.setTypeface(typefaceFromCache);

				if (this.textSettings.fontFamily == null) {
					this.textSettings.setFontFamily("Sans serif");
				}

			}

			touchObjectList();

			TextBoxInfo textBoxInfo = new TextBoxInfo(getTextColor(),
					getTextSize(), "", rectF, getTextAttribute(),
					this.textSettings.alignment, engine.state.fontName, 4);

			this.textBuffer = new SpannableStringBuilder(textEditor.getText()
					.toString());

			// The buffer is empty here, so every span is SPAN_INCLUSIVE_INCLUSIVE; text typed at
			// position 0 then grows into the color, size and font spans.
			this.textBuffer.setSpan(
					new ForegroundColorSpan(
							textBoxInfo.color), 0, textBuffer.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			textBuffer.setSpan(
					new AbsoluteSizeSpan(textBoxInfo.size * 4), 0, textBuffer
							.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			textBuffer.setSpan(fontSpan, 0, textBuffer.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			setTextAlignment(this.textSettings.alignment);

			int length = this.textBuffer.length();
			int gravity = textBoxInfo.attributes;

			// Attribute bits 1, 2, 4 and 8 map to spanCache[1] to spanCache[4]; slots 0, 5 and 6
			// are not used here.
			if ((gravity & 1) == 1) {
				this.textBuffer
						.setSpan(spanCache[1], 0, length,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			if ((gravity & 2) == 2) {
				this.textBuffer
						.setSpan(spanCache[2], 0, length,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			if ((gravity & 4) == 4) {
				this.textBuffer
						.setSpan(spanCache[3], 0, length,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			if ((gravity & 8) == 8) {
				this.textBuffer
						.setSpan(spanCache[4], 0, length,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}

			textEditor.setText(textBuffer);

			textEditor.setVisibility(View.VISIBLE);

			if (!buttonsVisible) {
				RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton
						.getLayoutParams();

				int displacement = 10;

				// The close button sits up and left of the box by the handle offset. A negative
				// margin moves it to the box's far corner instead; leftMargin 70 with
				// handleOffsetX 100 gives -30, so it becomes 70 + 200 - 30 = 240.
				closeParams.leftMargin = layoutParams.leftMargin
						- handleOffsetX;
				closeParams.topMargin = layoutParams.topMargin - handleOffsetY
						+ displacement;
				closeParams.width = android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;
				closeParams.height = android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;

				// make left margin inside parent-canvas
				if (closeParams.leftMargin < 0) {
					closeParams.leftMargin = layoutParams.leftMargin
							+ layoutParams.width - 30;
				}
				if (closeParams.topMargin < 0) {
					closeParams.topMargin = layoutParams.topMargin
							+ layoutParams.height - 20;
				}

				if (closeParams.leftMargin < canvasBounds.left) {
					closeParams.leftMargin = (int) canvasBounds.left;
				}
				if (closeParams.leftMargin - 2 > canvasBounds.right) {
					closeParams.leftMargin = (int) (canvasBounds.right
							- handleOffsetX);
				}

				if (closeParams.topMargin < canvasBounds.top) {
					closeParams.topMargin = (int) canvasBounds.top;
				}

				if (closeParams.topMargin - 2 > getBottom()) {

					closeParams.topMargin = (int) (canvasBounds.bottom
							- handleOffsetY);
				}

				try {
					closeButton.setLayoutParams(closeParams);
				} catch (Exception e) {
					e.printStackTrace();
				}
				closeButton.setVisibility(View.VISIBLE);
			}

			RelativeLayout.LayoutParams handleLayoutParams = (RelativeLayout.LayoutParams) handleButton
					.getLayoutParams();

			// Centers the handle over the scaled box. With left 70, padding 40, scale 1, width 200
			// and arrow width 20, this gives 70 - 40 + 100 - 5 = 125.
			handleLayoutParams.leftMargin = layoutParams.leftMargin
					- (int) (textEditor.getPaddingLeft() * getScale())
					+ ((int) (layoutParams.width * getScale() / 2))
					- pickerArrowWidth / 4;

			handleLayoutParams.topMargin = (int) Sha1Math.offset(this,
					pickerArrowHeight, layoutParams.topMargin
							- deleteButtonHeight);
			handleLayoutParams.width = handleWidth;
			handleLayoutParams.height = deleteButtonHeight;

			// 1: handle moved below the text box, 2: handle moved back inside the bottom edge
			int handlePlacement = 0;

			// These checks run in order and each can overwrite the last, so a handle that also
			// overflows the bottom ends as placement 2.
			if (handleLayoutParams.topMargin < 0) {
				float textTop = Sha1Math.offset(this, textEditor.getPaddingTop(),
						layoutParams.topMargin);
				float textBottom = getScale() * layoutParams.height + textTop;
				handleLayoutParams.topMargin = (int) (textEditor.getPaddingBottom()
						/ getScale() + textBottom + pickerArrowHeight);
				handlePlacement = 1;
			}

			if (handleLayoutParams.topMargin < getTop()) {
				float textTop = Sha1Math.offset(this, textEditor.getPaddingTop(),
						layoutParams.topMargin);
				float textBottom = getScale() * layoutParams.height + textTop;
				handleLayoutParams.topMargin = (int) (textEditor.getPaddingBottom()
						/ getScale() + textBottom + pickerArrowHeight);
				handlePlacement = 1;
			}

			if (handleLayoutParams.topMargin + handleLayoutParams.height > getBottom()) {
				float textTop = Sha1Math.offset(this, textEditor.getPaddingTop(),
						layoutParams.topMargin);
				float textBottom = getScale() * layoutParams.height + textTop;
				handleLayoutParams.topMargin = (int) (Sha1Math.offset(this,
						textEditor.getPaddingBottom(), textBottom) - deleteButtonHeight);
				handlePlacement = 2;
			}

			try {
				handleButton.setLayoutParams(handleLayoutParams);
			} catch (Exception e) {
				e.printStackTrace();
			}

			handleButton.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams imageViewLayoutParams = (RelativeLayout.LayoutParams) imageView
					.getLayoutParams();

			imageViewLayoutParams.leftMargin = handleLayoutParams.leftMargin
					+ handleWidth / 2 - pickerArrowWidth / 2;

			// Only placement 1 takes the else branch, with the arrow above the handle pointing up.
			// Placements 0 and 2 put the arrow below the handle pointing down.
			if (handlePlacement == 2 || handlePlacement != 1) {
				imageViewLayoutParams.topMargin = handleLayoutParams.topMargin
						+ deleteButtonHeight;

				this.imageView.setImageDrawable(this.resourceLoader
						.loadDrawable("/ploating_popup_picker_down.png"));
			} else {
				imageViewLayoutParams.topMargin = handleLayoutParams.topMargin
						- pickerArrowHeight;
				imageView.setImageDrawable(resourceLoader
						.loadDrawable("/ploating_popup_picker_up.png"));
			}

			imageViewLayoutParams.width = pickerArrowWidth;
			imageViewLayoutParams.height = pickerArrowHeight;

			try {
				imageView.setLayoutParams(imageViewLayoutParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			imageView.setVisibility(View.VISIBLE);

			// Alignments that map to no case leave the editor's gravity as it was.
			switch (getAlignmentOrdinals()[textAlignment.ordinal()]) {
			case 1:
				textEditor.setGravity(Gravity.TOP | Gravity.LEFT);
				break;
			case 2:
				textEditor.setGravity(Gravity.TOP | Gravity.RIGHT);
				break;
			case 3:
				textEditor.setGravity(Gravity.TOP | Gravity.CENTER);
				break;

			default:
				break;
			}

			textEditor.requestFocus();
			textEditor.invalidate();
			// Cleared only on this path; when there is no parent the flag is never set.
			layoutInProgress = false;
		}

	}

	@Override
	public void setBackgroundColor(int color) {
		if (engine == null) {
			return;
		}
		if (engine.state.editingDisabled) {
			return;
		}
		// A single row the width of the canvas; a canvas of 800x480 gives an 800x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(engine.state.canvasRect.width(), 1,
				Bitmap.Config.ARGB_8888);// bitmap for background
		bitmap.eraseColor(color);
		int width = engine.state.canvasRect.width();
		int height = engine.state.canvasRect.height();
		int width2 = bitmap.getWidth();
		int height2 = bitmap.getHeight();
		
		if (width != 1) {
			width2 = Math.min(width, bitmap.getWidth());
		}
		// height2 is min(height, 1), so the scaled bitmap always stays one row high.
		if (height != 1) {
			height2 = Math.min(height, bitmap.getHeight());
		}
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width2, height2, true);
		BitmapCache cache = engine.bitmapCache;
		BitmapDrawable bitmapDrawable;
		if ((bitmapDrawable = cache.layerDrawable) != null) {
			if (!bitmapDrawable.getBitmap().isRecycled()
					&& !cache.layerDrawable.getBitmap().equals(null)) {
				cache.layerDrawable.getBitmap().recycle();
			}
		}
		if ((bitmapDrawable = cache.backgroundDrawable) != null) {
			// The old background bitmap is recycled unless it equals the new scaled one.
			if (!bitmapDrawable.getBitmap().isRecycled()
					&& !cache.backgroundDrawable.getBitmap().equals(scaledBitmap)) {
				cache.backgroundDrawable.getBitmap().recycle();
			}
		}
		if ((bitmapDrawable = cache.overlayDrawable) != null) {
			if (!bitmapDrawable.getBitmap().isRecycled()
					&& !cache.overlayDrawable.getBitmap().equals(null)) {
				cache.overlayDrawable.getBitmap().recycle();
			}
		}
		cache.layerDrawable = null;
		if (scaledBitmap != null) {
			cache.backgroundDrawable = new BitmapDrawable(scaledBitmap);
		} else {
			cache.backgroundDrawable = null;
		}
		cache.overlayDrawable = null;

		if (engine.renderer != null) {
			if (engine.bitmapCache != null) {
				engine.bitmapCache.refreshLayers();
				engine.renderer.render(engine, false);
				engine.renderer.render(engine, true);
				engine.redraw();
			}
		}
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}

	}

	/**
	 * Resets zoom to 1 at the origin on top of the new base scale, and turns off drawEnabled, the
	 * same flag setScrollDrawing sets.
	 */
	public void setBaseScale(float s) {
		zoomController.matrix.setScale(s, s);
		zoomController.setZoom(1f, 0, 0);
		drawEnabled = false;
	}

	public void setData(byte[] data) {
		// Null or undecodable data returns before anything is cleared, so the current drawing
		// stays.
		if (data == null) {
			return;
		}
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bmp == null) {
			return;
		}
		// The image goes into both the canvas bitmap and layer 3; listeners are then told that
		// neither undo nor redo is available.
		engine.bitmapCache.clearLayers();
		new Canvas(engine.bitmapCache.canvasBitmap).drawBitmap(bmp, 0f, 0f, null);
		engine.bitmapCache.getLayerCanvas(3).drawBitmap(bmp, 0f, 0f, null);

		if (engine.historyListener != null) {
			engine.historyListener.onHistoryChanged(false, false);
		}
	}

	public void setDrawable(boolean flag) {
		drawableEnabled = flag;
	}

	public void setDropperMode(boolean flag) {
		colorPickerMode = flag;
	}

	public void setEnableZoom(boolean flag) {
		// The flag is kept even without a controller.
		zoomEnabled = flag;
		if (zoomController != null)
			zoomController.zoomEnabled = flag;
	}

	public void setEraserCursorVisible(boolean flag) {
		engine.eraserCursorVisible = flag;
	}

	public void setHistoricalOperationSupport(boolean flag) {
		if (engine != null && engine.state != null) {
			engine.state.historyEnabled = flag;
			// Turning history off empties both undo and redo lists and reports that neither is
			// available.
			if (!flag) {
				if (engine.bitmapCache != null) {
					LinkedList<TextSource> undoList, redoList;

					undoList = engine.bitmapCache.undoList;
					if (undoList != null) {
						undoList.clear();
					}
					redoList = engine.bitmapCache.redoList;
					if (redoList != null) {
						redoList.clear();
					}
				}
				if (engine.historyListener != null) {
					engine.historyListener.onHistoryChanged(false, false);
				}
			}
		}
	}

	public void setInitializeFinishListener(Action2 action) {
	}

	public void setMatrix(Matrix matrix) {
		// Any explicit matrix turns zoom off.
		zoomEnabled = false;
		if (this.engine != null) {
			engine.applyMatrix(matrix);
			invalidate();
		}
		if (actionListener != null) {
			// actionListener must be a CanvasContainer.MatrixChangeRelay; any other implementation
			// fails this cast.
			MatrixListener matrixListener = ((CanvasContainer.MatrixChangeRelay) actionListener).outer.matrixListener;
			if (matrixListener != null) {
				matrixListener.onMatrixChanged(matrix);
			}
		}
	}

	public void setMaxZoom(float zoomMax) {
		// zoomController must already exist; setMinZoom creates it, this method does not.
		zoomController.maxZoom = zoomMax;
	}

	public void setMinZoom(float zoomMin) {
		// Zero and negative minimums are ignored.
		if (zoomMin <= 0) {
			return;
		}

		if (zoomController == null) {
			zoomController = new DrawContext(getContext(), bounds, new Rect());
		}
		zoomController.minZoom = zoomMin;
	}

	public void setMultiTouchCancel(boolean flag) {
		multiTouchCancel = flag;
	}

	@Override
	public void setObjectID(int id) {
		this.activeTextIndex = id;
	}

	public void setOnCanvasMatrixChangeListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public void setOnDropperColorChangeListener(Marker colorPickedListener) {
		this.colorPickedListener = colorPickedListener;

	}

	public void setOnHistoryChangeListener(DualBooleanCallback historyListener) {
		// engine must be set before this is called.
		this.engine.historyListener = historyListener;
	}

	public void setOnInitializeFinishListener(ContentListener contentListener) {
		this.initializeFinishListener = contentListener;
	}

	public void setOnLongPressListener(GestureListener gestureCallback) {
		this.gestureCallback = gestureCallback;
	}

	public void setOnModeChangedListener(ModeChangedListener modeListener) {
		this.modeListener = modeListener;
	}

	public void setOnObjectListener(ObjectListener objectListener) {
		this.listener = objectListener;
	}

	public void setOnSelectChangeListener(CanvasListener canvaslistener) {
	}

	public void setOnSelectedTextViewHoverListener(
			View.OnHoverListener hoverListener) {
		String androidVersion = android.os.Build.VERSION.RELEASE;
		if (hoverHelper == null) {
			// The holder is created only on releases starting with "4" and is kept after that.
			// Without it the listener is stored on this view instead.
			if (androidVersion.startsWith("4")) {
				hoverHelper = new HoverHolder();
			}
		}
		if (hoverHelper != null) {
			this.hoverHelper.hoverListener = hoverListener;
		} else {
			this.hoverListener = hoverListener;
		}

	}

	public void setOnSelectedTextViewTouchListener(
			View.OnTouchListener touchListener) {
		this.touchListener2 = touchListener;
	}

	public void setOnSettingViewShowListener(
			SettingViewShowListener settingViewShowListener) {
		this.settingViewShowListener = settingViewShowListener;
	}

	public void setOutOfMemoryListener(
			ActionListener2 outOfMemoryListener) {
	}

	public void setPanningMode(boolean flag) {
		locked = flag;

	}

	/**
	 * @brief set pen setting information
	 * @param newPenInfo pen setting information
	 */
	public void setPenSettingInfo(PenSettings newPenInfo) {
		// Nothing changes unless both the new and current settings exist.
		if (newPenInfo == null || penSettingInfo == null) {
			return;
		}
		penSettingInfo.setPenType(newPenInfo.penType);
		penSettingInfo
				.setColor(newPenInfo.getColor());
		penSettingInfo
				.setSize(newPenInfo.getSize());
		penSettingInfo
				.setAlpha(newPenInfo.getAlpha());
		// The eraser size is copied only for pen type 4.
		if (newPenInfo.penType == 4) {
			penSettingInfo.setEraserSize(newPenInfo.eraserSize);
		}

		// The change listener is attached before the stroke type is set. The style, color, size
		// and alpha callbacks then fire in that order after the redraw.
		penSettingInfo.changeListener = penCallback;
		int PENTYPE = penSettingInfo.penType;
		setStrokeType(penCallback.outer, PENTYPE);
		CanvasSession session = penCallback.outer.engine;
		if (session != null) {
			session.redraw();
		}
		penCallback.onStyleChanged();
		penSettingInfo.getColorOf(PENTYPE);
		penCallback.onColorChanged();
		penSettingInfo.getSizeOf(PENTYPE);
		penCallback.onSizeChanged();
		penSettingInfo.getAlphaOf(PENTYPE);
		penCallback.onAlphaChanged();

	}

	public void setReObjectInfos(LinkedList<DrawingObject> actionHistory) {
		this.actionHistory = getObjectInfos();
	}

	public void setRemoveLongPressStroke(boolean removeLongPressStroke) {
		this.removeLongPressStroke = removeLongPressStroke;
	}

	public void setScrollDrawing(boolean flag) {
		this.drawEnabled = flag;
	}

	public boolean isVisible = true;

	public interface ActionListener2 {
		public void notifyChanged();
	}

	public interface DualBooleanCallback {
		public void onHistoryChanged(boolean redoAvailable,
				boolean undoAvailable);
	}

	public interface CanvasListener {
	}

	public interface ContentListener {
	}

	public interface ActionListener {
	}

	public interface ModeChangedListener {
	}

	public static final class HoverHolder {
		public View.OnHoverListener hoverListener;
		public HoverForwarder hoverForwarder = new HoverForwarder();

		/**
		 * Passes hover events to the current listener; with none set it returns false and the
		 * event stays unconsumed.
		 */
		public class HoverForwarder implements View.OnHoverListener {

			@Override
			public final boolean onHover(View v, MotionEvent event) {
				if (hoverListener != null) {
					return hoverListener.onHover(v, event);
				}
				return false;
			}
		}
	}

	public interface Marker {

	}

	public interface SettingViewShowListener {

	}

	public interface GestureListener {

	}

	public interface ObjectListener {

	}

	public interface Action2 {
		public abstract void execute();
	}
}
