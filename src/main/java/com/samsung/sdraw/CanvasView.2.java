package com.samsung.sdraw;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * View whose touch listener drives a floating text box. Dragging an edge or corner resizes it,
 * dragging the middle moves it, and a tap switches it into edit mode. After every change the hover
 * button, undo button and picker arrow image are laid out again around the box.
 */
public class CanvasView extends View implements CanvasContract {

    /**
     * A touch within padding plus this many pixels of an edge grabs that edge. For example, with
     * paddingTop 40, any y below 45 counts as near the top.
     */
    private static final int HANDLE_EDGE_TOUCH_DISTANCE = 5;

    public int downX;
    public int downY;
    public int handleOffsetY;
    public int pickerArrowHeight;
    public int deleteButtonHeight;
    public Drawable backgroundDrawable;
    public LabeledTextView resourceLoader;
    public float scale;
    public Rect bounds;
    public boolean isEditing;
    public HandlePosition handlePosition;
    public ArrayList<StrokeSprite> strokeList;
    public EditText textEditor;
    public ArrayList<CanvasObject> objectList;
    public LinkedList<DrawingObject> actionHistory;
    public float availableTextHeight;
    public SpannableStringBuilder textBuffer;
    public int pointerCount;
    public int lastTouchX;
    public int lastTouchY;
    public DrawContext zoomController;
    public boolean dirty = false;
    public int lastRawY = 0;
    public Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;
    public boolean changed = false;
    public String fontDirectory = "/system/fonts/";
    public boolean cacheKept = false;
    public boolean editable = false;
    public Context context;

    public enum HandlePosition {
        NONE, LEFT, TOP, RIGHT, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CENTER
    }

    public interface ActionListener2 {
        void notifyChanged();
    }

    public interface Marker {
    }

    /**
     * Returns true only when an edge or centre handle is held, on DOWN or MOVE. Every other event
     * returns false, so the touched view's own onTouchEvent still runs, which lets the EditText
     * get normal taps and the final UP.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            // The outside listener is skipped whenever the eraser flag is on. The synthetic tap
            // near the end of the UP branch holds that flag on.
            if (!isEraserActive(CanvasView.this) &&
                    getTouchListener(CanvasView.this) != null) {
                getTouchListener(CanvasView.this).onTouch(view, motionEvent);
            }
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP: {
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) getTextEditor(CanvasView.this).getLayoutParams();
                    // The margins are mapped through the engine transform so the edge checks below
                    // compare against the canvas bounds.
                    PointF pointF = getEngine(CanvasView.this).transform.mapPoint(new PointF(layoutParams.leftMargin, layoutParams.topMargin));
                    // This Rect keeps the width in right and the height in bottom, not edge
                    // coordinates. fitTextBoundsFor may change them, and the result is copied back
                    // only when it returns true.
                    Rect rect = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.width, layoutParams.height);
                    if (fitTextBoundsFor(CanvasView.this, rect, true)) {
                        layoutParams.width = rect.right;
                        layoutParams.height = rect.bottom;
                    }
                    // Pinning the box to margin 0 and widening it by the old margin keeps its
                    // right edge in place. For example, leftMargin 30 and width 200 become margin
                    // 0 and width 230.
                    if (pointF.x < 0.0f) {
                        layoutParams.width += layoutParams.leftMargin;
                        layoutParams.leftMargin = 0;
                    }
                    if (pointF.y < 0.0f) {
                        layoutParams.height += layoutParams.topMargin;
                        layoutParams.topMargin = 0;
                    }
                    if (pointF.x + layoutParams.width > getCanvasBounds(CanvasView.this).right) {
                        layoutParams.width = getCanvasBounds(CanvasView.this).right - layoutParams.leftMargin;
                    }
                    if (pointF.y + layoutParams.height > getCanvasBounds(CanvasView.this).bottom) {
                        layoutParams.height = getCanvasBounds(CanvasView.this).bottom - layoutParams.topMargin;
                    }
                    getTextEditor(CanvasView.this).setLayoutParams(layoutParams);
                    // The hover button is placed only while the buttons are hidden. It sits above
                    // and left of the box and overlaps it by 10 px. If that goes off the left or
                    // top, it moves 30 px in from the right edge or 20 px up from the bottom of
                    // the box, and is then clamped into the view bounds.
                    if (!areButtonsVisible(CanvasView.this)) {
                        RelativeLayout.LayoutParams layoutParams2 =
                                (RelativeLayout.LayoutParams) getHoverButton(CanvasView.this).getLayoutParams();
                        layoutParams2.leftMargin = layoutParams.leftMargin - getPopupX(CanvasView.this);
                        layoutParams2.topMargin = layoutParams.topMargin - getPopupHeight(CanvasView.this) + 10;
                        // -2 is RelativeLayout.LayoutParams.WRAP_CONTENT.
                        layoutParams2.width = -2;
                        layoutParams2.height = -2;
                        if (layoutParams2.leftMargin < 0) {
                            layoutParams2.leftMargin = layoutParams.leftMargin + layoutParams.width - 30;
                        }
                        if (layoutParams2.topMargin < 0) {
                            layoutParams2.topMargin = layoutParams.topMargin + layoutParams.height - 20;
                        }
                        if (layoutParams2.leftMargin < getViewBounds(CanvasView.this).left) {
                            layoutParams2.leftMargin = (int) getViewBounds(CanvasView.this).left;
                        }
                        if (layoutParams2.leftMargin + layoutParams2.width > getViewBounds(CanvasView.this).right) {
                            layoutParams2.leftMargin = (int) (getViewBounds(CanvasView.this).right - getPopupX(CanvasView.this));
                        }
                        if (layoutParams2.topMargin < getViewBounds(CanvasView.this).top) {
                            layoutParams2.topMargin = (int) getViewBounds(CanvasView.this).top;
                        }
                        if (layoutParams2.topMargin + layoutParams2.height > getBottom()) {
                            layoutParams2.topMargin = (int) (getViewBounds(CanvasView.this).bottom - getPopupHeight(CanvasView.this));
                        }
                        // A failure here is only logged, so the undo button and arrow are still
                        // placed.
                        try {
                            getHoverButton(CanvasView.this).setLayoutParams(layoutParams2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    RelativeLayout.LayoutParams undoLayout =
                            (RelativeLayout.LayoutParams) getUndoButton(CanvasView.this).getLayoutParams();
                    // The undo button is centred over the scaled box width and shifted left by a
                    // quarter of getSelectedTool.
                    undoLayout.leftMargin = (int) ((kotlin.reflect.p_2.d(CanvasView.this, getTextEditor(CanvasView.this).getPaddingLeft(),
                            layoutParams.leftMargin) + (layoutParams.width * getScale() / 2.0f)) -
                            getSelectedTool(CanvasView.this) / 4.0f);
                    undoLayout.topMargin = (int) kotlin.reflect.p_2.d(CanvasView.this, getToolSize(CanvasView.this),
                            layoutParams.topMargin - getStrokeColorIndex(CanvasView.this));
                    undoLayout.width = getHandleWidth(CanvasView.this);
                    undoLayout.height = getStrokeColorIndex(CanvasView.this);
                    // The popup is moved below the text box when it does not fit above it
                    boolean pickerFlipped = false;
                    boolean pickerAtBottom = false;
                    // If the button would sit above 0 or above this view's top, it moves below the
                    // box. pickerFlipped records this for the arrow.
                    if (undoLayout.topMargin < 0) {
                        pickerFlipped = true;
                        undoLayout.topMargin = (int) (kotlin.reflect.p_2.k(CanvasView.this, layoutParams.height, kotlin.reflect.p_2.d(CanvasView.this,
                                getTextEditor(CanvasView.this).getPaddingTop(), layoutParams.topMargin)) +
                                getTextEditor(CanvasView.this).getPaddingBottom() / getScale() + getToolSize(CanvasView.this));
                    }
                    if (undoLayout.topMargin < getTop()) {
                        pickerFlipped = true;
                        undoLayout.topMargin = (int) (kotlin.reflect.p_2.k(CanvasView.this, layoutParams.height, kotlin.reflect.p_2.d(CanvasView.this,
                                getTextEditor(CanvasView.this).getPaddingTop(), layoutParams.topMargin)) +
                                getTextEditor(CanvasView.this).getPaddingBottom() / getScale() + getToolSize(CanvasView.this));
                    }
                    // If the flipped button would run past the bottom, it is placed again from the
                    // box height and padding minus the button height, and pickerAtBottom is set.
                    if (undoLayout.topMargin + undoLayout.height > getBottom()) {
                        pickerAtBottom = true;
                        undoLayout.topMargin = (int) (kotlin.reflect.p_2.d(CanvasView.this, getTextEditor(CanvasView.this).getPaddingBottom(),
                                kotlin.reflect.p_2.k(CanvasView.this, layoutParams.height, kotlin.reflect.p_2.d(CanvasView.this,
                                        getTextEditor(CanvasView.this).getPaddingTop(), layoutParams.topMargin))) - getStrokeColorIndex(CanvasView.this));
                    }
                    try {
                        getUndoButton(CanvasView.this).setLayoutParams(undoLayout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    RelativeLayout.LayoutParams previewLayout =
                            (RelativeLayout.LayoutParams) getPreviewImage(CanvasView.this).getLayoutParams();
                    // The arrow is centred under the undo button. For example, 100 + 60/2 - 20/2 =
                    // 120.
                    previewLayout.leftMargin = undoLayout.leftMargin +
                            getHandleWidth(CanvasView.this) / 2 -
                            getSelectedTool(CanvasView.this) / 2;
                    // The arrow points down and hangs below the popup unless the popup was flipped
                    // below the box and not pushed back. In that case it points up and sits above
                    // the popup.
                    if (pickerAtBottom || !pickerFlipped) {
                        previewLayout.topMargin = undoLayout.topMargin + getStrokeColorIndex(CanvasView.this);
                        getPreviewImage(CanvasView.this).setImageDrawable(getBitmapLoader(CanvasView.this).loadDrawable("/ploating_popup_picker_down.png"));
                    } else {
                        previewLayout.topMargin = undoLayout.topMargin - getToolSize(CanvasView.this);
                        getPreviewImage(CanvasView.this).setImageDrawable(getBitmapLoader(CanvasView.this).loadDrawable("/ploating_popup_picker_up.png"));
                    }
                    previewLayout.width = getSelectedTool(CanvasView.this);
                    previewLayout.height = getToolSize(CanvasView.this);
                    try {
                        getPreviewImage(CanvasView.this).setLayoutParams(previewLayout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A touch that ended in the middle of the box, with no drag, clears the style
                    // flag. Only such a touch enters edit mode. Edge drags and centre moves leave
                    // the flag set, so they never do.
                    if (areButtonsVisible(CanvasView.this)) {
                        if (!isTextStyleActive(CanvasView.this) && !getTextEditor(CanvasView.this).isFocusableInTouchMode()) {
                            getTextEditor(CanvasView.this).setBackgroundDrawable(getSecondaryDrawable(CanvasView.this));
                            getTextEditor(CanvasView.this).setPadding(40, 40, 40, 40);
                            getTextEditor(CanvasView.this).setFocusableInTouchMode(true);
                            setEraserActive(CanvasView.this, true);
                            // Action 0 is ACTION_DOWN and 1 is ACTION_UP. The UP is replayed as a
                            // full down/up pair so the EditText gets a complete tap once it has
                            // become focusable.
                            motionEvent.setAction(0);
                            getTextEditor(CanvasView.this).onTouchEvent(motionEvent);
                            motionEvent.setAction(1);
                            getTextEditor(CanvasView.this).onTouchEvent(motionEvent);
                            setEraserActive(CanvasView.this, false);
                        }
                        // The flag is cleared after every UP, so the next gesture starts out as a
                        // tap.
                        setTextStyleActive(CanvasView.this, false);
                    }
                    // Clearing the handle means a later MOVE without a fresh DOWN does nothing.
                    setHandlePosition(CanvasView.this, HandlePosition.NONE);
                    // DOWN cancels the long press when a handle is grabbed, so long click is
                    // turned back on here.
                    view.setLongClickable(true);
                    break;
                }
                case MotionEvent.ACTION_DOWN:
                    // These are the height and width less one padding each. The near-bottom and
                    // near-right tests use them. For example, height 200 and paddingTop 40 make
                    // any y above 150 count as near the bottom.
                    int paddingTop = view.getHeight() - view.getPaddingTop();
                    int paddingLeft = view.getWidth() - view.getPaddingLeft();
                    // The raw touch point is stored as the drag origin. MOVE measures its delta
                    // from here and refreshes it after each centre move.
                    setPopupWidth(CanvasView.this, (int) motionEvent.getRawX());
                    setPopupY(CanvasView.this, (int) motionEvent.getRawY());
                    // Which edges of the text box the touch is close to
                    boolean nearTop = view.getPaddingTop() + HANDLE_EDGE_TOUCH_DISTANCE > motionEvent.getY();
                    boolean nearLeft = view.getPaddingLeft() + HANDLE_EDGE_TOUCH_DISTANCE > motionEvent.getX();
                    boolean nearBottom = ((float) (paddingTop - HANDLE_EDGE_TOUCH_DISTANCE)) < ((float) HANDLE_EDGE_TOUCH_DISTANCE) + motionEvent.getY();
                    boolean nearRight = ((float) (paddingLeft - HANDLE_EDGE_TOUCH_DISTANCE)) < ((float) HANDLE_EDGE_TOUCH_DISTANCE) + motionEvent.getX();
                    getTextEditor(CanvasView.this).setVisibility(View.VISIBLE);
                    setHandlePosition(CanvasView.this, HandlePosition.NONE);
                    setTextStyleActive(CanvasView.this, true);
                    // Handles are chosen only while the editor is not in edit mode. Left is tested
                    // before right, so a box narrow enough to be near both picks the left side.
                    // Top is tested before bottom.
                    if (!getTextEditor(CanvasView.this).isFocusableInTouchMode()) {
                        if (nearLeft) {
                            setHandlePosition(CanvasView.this, nearTop ? HandlePosition.TOP_LEFT : nearBottom ? HandlePosition.BOTTOM_LEFT : HandlePosition.LEFT);
                        } else if (nearRight) {
                            setHandlePosition(CanvasView.this, nearTop ? HandlePosition.TOP_RIGHT : nearBottom ? HandlePosition.BOTTOM_RIGHT : HandlePosition.RIGHT);
                        } else if (nearTop) {
                            setHandlePosition(CanvasView.this, HandlePosition.TOP);
                        } else if (nearBottom) {
                            setHandlePosition(CanvasView.this, HandlePosition.BOTTOM);
                        } else {
                            setTextStyleActive(CanvasView.this, false);
                            if (areButtonsVisible(CanvasView.this) && !getTextEditor(CanvasView.this).isFocusableInTouchMode()) {
                                setHandlePosition(CanvasView.this, HandlePosition.CENTER);
                            }
                        }
                    }
                    // Holding a handle cancels the long press and consumes the DOWN. A plain touch
                    // returns false so the editor handles it.
                    if (getHandlePosition(CanvasView.this) != HandlePosition.NONE) {
                        view.cancelLongPress();
                        return true;
                    }

                    return false;

                case MotionEvent.ACTION_MOVE:

                    if (getHandlePosition(CanvasView.this) != HandlePosition.NONE) {
                        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) getTextEditor(CanvasView.this).getLayoutParams();
                        // The width is again in right and the height in bottom.
                        Rect bounds = new Rect(layoutParams2.leftMargin, layoutParams2.topMargin,
                                layoutParams2.width, layoutParams2.height);
                        int newLeft, widthDelta, leftHandlePadding, rightHandlePadding, newTop, heightDelta, textWidth, innerHeight;

                        if (getHandlePosition(CanvasView.this) == HandlePosition.LEFT || getHandlePosition(CanvasView.this) == HandlePosition.TOP_LEFT || getHandlePosition(CanvasView.this) == HandlePosition.BOTTOM_LEFT) {

                            // The event x is relative to the box, so margin plus x is the new left
                            // edge. The width grows by the leftward move divided by scale. For
                            // example, margin 100 and x -20 give newLeft 80, and at scale 2 the
                            // widthDelta is round(20/2) = 10.
                            newLeft = (int) (((float) layoutParams2.leftMargin) + motionEvent.getX());
                            widthDelta = Math.round(((float) (bounds.left - newLeft)) / CanvasView.this.getScale());
                            leftHandlePadding = getTextEditor(CanvasView.this).getPaddingLeft() + getTextEditor(CanvasView.this).getPaddingRight();
                            bounds.right += widthDelta;
                            if (bounds.right > (getStrokeListener(CanvasView.this).getCharWidth() * 4) + leftHandlePadding) {
                                layoutParams2.leftMargin = newLeft;
                                bounds.left = newLeft;
                                layoutParams2.width += widthDelta;
                                bounds.right += widthDelta;
                            }
                            bounds.right -= widthDelta;
                            // The minimum width is 4 * charWidth + paddingLeft + paddingRight. For
                            // example, a charWidth of 20 with 80 of padding gives 160.
                            if (bounds.right < (getStrokeListener(CanvasView.this).getCharWidth() * 4) + leftHandlePadding) {
                                bounds.right = (getStrokeListener(CanvasView.this).getCharWidth() * 4) + leftHandlePadding;
                            }
                        }
                        if (getHandlePosition(CanvasView.this) == HandlePosition.RIGHT || getHandlePosition(CanvasView.this) == HandlePosition.TOP_RIGHT || getHandlePosition(CanvasView.this) == HandlePosition.BOTTOM_RIGHT) {
                            // For a right drag, x measured from the box's own left is the new
                            // width, with the same four-character minimum.
                            bounds.right = (int) motionEvent.getX();
                            rightHandlePadding = getTextEditor(CanvasView.this).getPaddingLeft() + getTextEditor(CanvasView.this).getPaddingRight();
                            if (bounds.right < (getStrokeListener(CanvasView.this).getCharWidth() * 4) + rightHandlePadding) {
                                bounds.right = (getStrokeListener(CanvasView.this).getCharWidth() * 4) + rightHandlePadding;
                            }
                        }

                        if (getHandlePosition(CanvasView.this) == HandlePosition.TOP || getHandlePosition(CanvasView.this) == HandlePosition.TOP_LEFT || getHandlePosition(CanvasView.this) == HandlePosition.TOP_RIGHT) {
                            // For a top drag, the new top and the height change are computed in
                            // the same way as for the left edge.
                            newTop = (int) (((float) layoutParams2.topMargin) + motionEvent.getY());
                            heightDelta = Math.round(((float) (bounds.top - newTop)) / CanvasView.this.getScale());
                            TextPaint textPaint = new TextPaint();
                            Editable text = getTextEditor(CanvasView.this).getText();
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                            // An empty box is measured with the hint text, so it cannot shrink
                            // below one line of hint.
                            if (spannableStringBuilder.length() <= 0) {
                                spannableStringBuilder.append(getSettingView(CanvasView.this) != null ? getSettingView(CanvasView.this).getHintText() : "Insert Text");
                            }
                            textWidth = (bounds.right - getTextEditor(CanvasView.this).getPaddingLeft()) - getTextEditor(CanvasView.this).getPaddingRight();
                            // The box may only shrink while the text still fits in it
                            Layout layout = new DynamicLayout(spannableStringBuilder, textPaint, textWidth,
                                    getTextEditor(CanvasView.this).getLayout() == null ? null : getTextEditor(CanvasView.this).getLayout().getAlignment(),
                                    1.0f, 0.0f, false);
                            innerHeight = (layoutParams2.height + heightDelta) - getTextEditor(CanvasView.this).getPaddingTop();
                            // The move is applied only while the inner height minus the bottom
                            // padding is still taller than the laid-out text.
                            if (innerHeight - getTextEditor(CanvasView.this).getPaddingBottom() > layout.getHeight()) {
                                layoutParams2.topMargin = newTop;
                                bounds.top = newTop;
                                bounds.bottom += heightDelta;
                                layoutParams2.height += heightDelta;
                                // A top dragged above the view bounds is pinned to them, and the
                                // height loses the overshoot divided by scale.
                                if (newTop < getViewBounds(CanvasView.this).top) {
                                    bounds.bottom -= Math.round((getViewBounds(CanvasView.this).top - layoutParams2.topMargin) / CanvasView.this.getScale());
                                    layoutParams2.height -= Math.round((getViewBounds(CanvasView.this).top - layoutParams2.topMargin) / CanvasView.this.getScale());
                                    layoutParams2.topMargin = (int) getViewBounds(CanvasView.this).top;
                                    bounds.top = (int) getViewBounds(CanvasView.this).top;
                                }
                            }
                        }
                        if (getHandlePosition(CanvasView.this) == HandlePosition.BOTTOM || getHandlePosition(CanvasView.this) == HandlePosition.BOTTOM_LEFT || getHandlePosition(CanvasView.this) == HandlePosition.BOTTOM_RIGHT) {
                            // For a bottom drag, the touch y is the new height, with a floor of
                            // 100.
                            bounds.bottom = (int) motionEvent.getY();
                            if (bounds.bottom < 100) {
                                bounds.bottom = 100;
                            }
                        }

                        PointF pointF = getEngine(CanvasView.this).transform.mapPoint(new PointF(layoutParams2.leftMargin, layoutParams2.topMargin));

                        // These are the raw deltas since the last stored drag origin.
                        float rawX = motionEvent.getRawX() - getPopupWidth(CanvasView.this);
                        float rawY = motionEvent.getRawY() - getPopupY(CanvasView.this);

                        if (getHandlePosition(CanvasView.this) == HandlePosition.CENTER) {
                            if (areButtonsVisible(CanvasView.this) && !isTextStyleActive(CanvasView.this)) {
                                // A move starts only once the finger leaves a 5 px square around
                                // the origin. Until then false is returned, so a tap still reaches
                                // the editor. After that, setting the flag stops UP from entering
                                // edit mode.
                                if (rawX <= 5.0f && rawX >= -5.0f && rawY <= 5.0f && rawY >= -5.0f) {
                                    return false;
                                }
                                setTextStyleActive(CanvasView.this, true);
                            }
                            Rect viewBounds = getCanvasBounds(CanvasView.this);
                            // The canvas bounds are shifted into this view's coordinates, and then
                            // offset by twice the negative left and top. A left of 10 becomes -10,
                            // and the right moves by -20.
                            RectF rectF = new RectF(viewBounds);
                            rectF.left -= getLeft();
                            rectF.top -= getTop();
                            rectF.right -= getLeft();
                            rectF.bottom -= getTop();
                            rectF.offset(-rectF.left * 2.0f, -rectF.top * 2.0f);
                            // Past the left limit, the margin moves only by the gap to the limit.
                            // Past the right limit, only the right margin is set and the left
                            // margin stays put. Otherwise the box follows rawX.
                            if (pointF.x + rawX < kotlin.reflect.p_2.k(CanvasView.this, ((float) getTextEditor(CanvasView.this).getPaddingLeft()) / 6.0f, rectF.left)) {
                                layoutParams2.leftMargin += (int) (kotlin.reflect.p_2.k(CanvasView.this, ((float) getTextEditor(CanvasView.this).getPaddingLeft()) / 6.0f, rectF.left) - pointF.x);
                                layoutParams2.rightMargin = 0;
                            } else if (pointF.x + ((float) layoutParams2.width) + rawX > rectF.right) {
                                layoutParams2.rightMargin = (int) kotlin.reflect.p_2.k(CanvasView.this, (float) layoutParams2.width, pointF.x);
                            } else {
                                layoutParams2.leftMargin = (int) (layoutParams2.leftMargin + rawX);
                                if (((int) pointF.x) + layoutParams2.width > rectF.right) {
                                    layoutParams2.rightMargin = (int) kotlin.reflect.p_2.k(CanvasView.this, (float) layoutParams2.width, pointF.x);
                                } else {
                                    layoutParams2.rightMargin = -((int) pointF.x) - layoutParams2.width;
                                }
                            }
                            // The vertical move follows the same three cases, using the top limit
                            // and the bottom of the rect.
                            if (pointF.y + rawY < kotlin.reflect.p_2.k(CanvasView.this, ((float) getTextEditor(CanvasView.this).getPaddingTop()) / 6.0f, rectF.top)) {
                                layoutParams2.topMargin = (int) (kotlin.reflect.p_2.k(CanvasView.this, ((float) getTextEditor(CanvasView.this).getPaddingTop()) / 6.0f, rectF.top) - pointF.y + ((float) layoutParams2.topMargin));
                                layoutParams2.bottomMargin = 0;
                            } else if (pointF.y + ((float) layoutParams2.height) + rawY > rectF.bottom) {
                                layoutParams2.bottomMargin = (int) (((float) layoutParams2.topMargin) + (getScale() * ((float) layoutParams2.height)) + -1.0f);
                            } else {
                                layoutParams2.topMargin = (int) (((float) layoutParams2.topMargin) + rawY);
                                if (layoutParams2.topMargin + layoutParams2.height > rectF.bottom) {
                                    layoutParams2.bottomMargin = (int) kotlin.reflect.p_2.k(CanvasView.this, (float) layoutParams2.height, layoutParams2.topMargin);
                                } else {
                                    layoutParams2.bottomMargin = (int) (-pointF.y) - layoutParams2.height;
                                }
                            }
                            // The origin is refreshed so the next MOVE applies only its own
                            // increment.
                            setPopupWidth(CanvasView.this, (int) motionEvent.getRawX());
                            setPopupY(CanvasView.this, (int) motionEvent.getRawY());

                        } else {
                            // Resized bounds are applied only when fitTextBoundsFor accepts them,
                            // and are then clamped into the canvas bounds using the mapped
                            // top-left.
                            if (fitTextBoundsFor(CanvasView.this, bounds, false)) {
                                layoutParams2.width = bounds.right;
                                layoutParams2.height = bounds.bottom;
                            }
                            if (pointF.x < getCanvasBounds(CanvasView.this).left) {
                                layoutParams2.width = bounds.right;
                                layoutParams2.leftMargin = getCanvasBounds(CanvasView.this).left;
                            }
                            if (pointF.y < getCanvasBounds(CanvasView.this).top) {
                                layoutParams2.height = bounds.bottom;
                                layoutParams2.topMargin = getCanvasBounds(CanvasView.this).top;
                            }
                            if (pointF.x + ((float) layoutParams2.width) > getCanvasBounds(CanvasView.this).right) {
                                layoutParams2.width = (int) (getCanvasBounds(CanvasView.this).right - pointF.x);
                            }
                            if (pointF.y + ((float) layoutParams2.height) > getCanvasBounds(CanvasView.this).bottom) {
                                layoutParams2.height = (int) (getCanvasBounds(CanvasView.this).bottom - pointF.y);
                            }
                        }
                        getTextEditor(CanvasView.this).setLayoutParams(layoutParams2);
                        // The hover button follows the same placement rules as in UP.
                        if (!areButtonsVisible(CanvasView.this)) {
                            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) getHoverButton(CanvasView.this).getLayoutParams();
                            layoutParams3.leftMargin = layoutParams2.leftMargin - getPopupX(CanvasView.this);
                            layoutParams3.topMargin = (layoutParams2.topMargin - getPopupHeight(CanvasView.this)) + 10;
                            layoutParams3.width = -2;
                            layoutParams3.height = -2;
                            if (layoutParams3.leftMargin < 0) {
                                layoutParams3.leftMargin = layoutParams2.leftMargin + layoutParams2.width - 30;
                            }
                            if (layoutParams3.topMargin < 0) {
                                layoutParams3.topMargin = (layoutParams2.topMargin + layoutParams2.height) - 20;
                            }
                            if (layoutParams3.leftMargin < getViewBounds(CanvasView.this).left) {
                                layoutParams3.leftMargin = (int) getViewBounds(CanvasView.this).left;
                            }
                            if (layoutParams3.leftMargin + layoutParams3.width > getViewBounds(CanvasView.this).right) {
                                layoutParams3.leftMargin = (int) (getViewBounds(CanvasView.this).right - getPopupX(CanvasView.this));
                            }
                            if (layoutParams3.topMargin < getViewBounds(CanvasView.this).top) {
                                layoutParams3.topMargin = (int) getViewBounds(CanvasView.this).top;
                            }
                            if (layoutParams3.topMargin + layoutParams3.height > getBottom()) {
                                layoutParams3.topMargin = (int) (getViewBounds(CanvasView.this).bottom - getPopupHeight(CanvasView.this));
                            }
                            try {
                                getHoverButton(CanvasView.this).setLayoutParams(layoutParams3);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        RelativeLayout.LayoutParams undoLayout = (RelativeLayout.LayoutParams) getUndoButton(CanvasView.this).getLayoutParams();
                        undoLayout.leftMargin = (int) ((kotlin.reflect.p_2.d(CanvasView.this, getTextEditor(CanvasView.this).getPaddingLeft(),
                                layoutParams2.leftMargin) + (layoutParams2.width * getScale() / 2.0f)) -
                                getSelectedTool(CanvasView.this) / 4.0f);
                        undoLayout.topMargin = (int) kotlin.reflect.p_2.d(CanvasView.this, getToolSize(CanvasView.this),
                                layoutParams2.topMargin - getStrokeColorIndex(CanvasView.this));
                        undoLayout.width = getHandleWidth(CanvasView.this);
                        undoLayout.height = getStrokeColorIndex(CanvasView.this);
                        // The popup is moved below the text box when it does not fit above it
                        boolean pickerFlipped = false;
                        boolean pickerAtBottom = false;
                        if (undoLayout.topMargin < 0) {
                            pickerFlipped = true;
                            undoLayout.topMargin = (int) (kotlin.reflect.p_2.k(CanvasView.this, layoutParams2.height, kotlin.reflect.p_2.d(CanvasView.this,
                                    getTextEditor(CanvasView.this).getPaddingTop(), layoutParams2.topMargin)) +
                                    getTextEditor(CanvasView.this).getPaddingBottom() / getScale() + getToolSize(CanvasView.this));
                        }
                        if (undoLayout.topMargin < getTop()) {
                            pickerFlipped = true;
                            undoLayout.topMargin = (int) (kotlin.reflect.p_2.k(CanvasView.this, layoutParams2.height, kotlin.reflect.p_2.d(CanvasView.this,
                                    getTextEditor(CanvasView.this).getPaddingTop(), layoutParams2.topMargin)) +
                                    getTextEditor(CanvasView.this).getPaddingBottom() / getScale() + getToolSize(CanvasView.this));
                        }
                        if (undoLayout.topMargin + undoLayout.height > getBottom()) {
                            pickerAtBottom = true;
                            undoLayout.topMargin = (int) (kotlin.reflect.p_2.d(CanvasView.this, getTextEditor(CanvasView.this).getPaddingBottom(),
                                    kotlin.reflect.p_2.k(CanvasView.this, layoutParams2.height, kotlin.reflect.p_2.d(CanvasView.this,
                                            getTextEditor(CanvasView.this).getPaddingTop(), layoutParams2.topMargin))) -
                                    getStrokeColorIndex(CanvasView.this));
                        }
                        // During MOVE, the undo button gets a right margin when it would pass this
                        // view's right edge, and 0 otherwise.
                        if (undoLayout.leftMargin + undoLayout.width > getRight()) {
                            undoLayout.rightMargin = getRight() - undoLayout.leftMargin + getRight();
                        } else {
                            undoLayout.rightMargin = 0;
                        }
                        try {
                            getUndoButton(CanvasView.this).setLayoutParams(undoLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        RelativeLayout.LayoutParams previewLayout = (RelativeLayout.LayoutParams) getPreviewImage(CanvasView.this).getLayoutParams();
                        previewLayout.leftMargin = (undoLayout.leftMargin +
                                getHandleWidth(CanvasView.this) / 2) -
                                getSelectedTool(CanvasView.this) / 2;
                        if (pickerAtBottom || !pickerFlipped) {
                            previewLayout.topMargin = undoLayout.topMargin + getStrokeColorIndex(CanvasView.this);
                            getPreviewImage(CanvasView.this).setImageDrawable(getBitmapLoader(CanvasView.this).loadDrawable("/ploating_popup_picker_down.png"));
                        } else {
                            previewLayout.topMargin = undoLayout.topMargin - getToolSize(CanvasView.this);
                            getPreviewImage(CanvasView.this).setImageDrawable(getBitmapLoader(CanvasView.this).loadDrawable("/ploating_popup_picker_up.png"));
                        }
                        previewLayout.width = getSelectedTool(CanvasView.this);
                        previewLayout.height = getToolSize(CanvasView.this);
                        // The arrow gets the same right-edge margin rule as the undo button.
                        if (previewLayout.leftMargin + previewLayout.width > getRight()) {
                            previewLayout.rightMargin = getRight() - previewLayout.leftMargin + getRight();
                        } else {
                            previewLayout.rightMargin = 0;
                        }
                        try {
                            getPreviewImage(CanvasView.this).setLayoutParams(previewLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A MOVE without a handle falls out of the switch and returns false.
                        return true;
                    }
            }
            // UP also ends here, so the editor still sees the release after the repositioning
            // above.
            return false;
        }
    };

}
