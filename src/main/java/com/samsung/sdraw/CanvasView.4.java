package com.samsung.sdraw;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.samsung.spen.canvas.CanvasViewWrapper;
import java.util.ArrayList;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasContract
{
    /**
     * This is the system long-press timeout, read once when the class loads.
     */
    public static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    public ImageButton closeButton;
    public int handleOffsetX;
    public int handleOffsetY;
    public int lastTouchX;
    public int lastTouchY;
    public ImageButton handleButton;
    public int handleWidth;
    public int deleteButtonHeight;
    public ImageView imageView;
    public int pickerArrowWidth;
    public int pickerArrowHeight;
    public Drawable pressedDrawable;
    public LabeledTextView resourceLoader;
    public CanvasSession engine;
    public Rect bounds;
    public FillingManager brushSettings;
    public HandlePosition handlePosition;
    public TextSettings textSettings;
    public EditText textEditor;
    public ArrayList<CanvasObject> objectList;
    public PenSettings penSettingInfo;
    public LinkedList<DrawingObject> actionHistory;
    public float scale;
    public SpannableStringBuilder textBuffer;
    public int activeMode;
    public ObjectListener objectListener;
    public int x;
    public int y;
    public int activeTextIndex = -1;
    public boolean colorsApplied = false;
    public boolean deleteArmed = false;
    public RectF canvasBounds = new RectF(0.0F, 0.0F, 800F, 480F);
    public boolean changed = false;
    public String fontDirectory = "/system/fonts/";
    public boolean rotating = false;
    public Object viewCallback = new Object() {};
    public boolean isRotating = false;
    public boolean isResizing = false;
    public boolean multiTouchCancel = true;

    public enum HandlePosition {
    	NONE,	
        LEFT,
        TOP,
        RIGHT,
        BOTTOM,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        CENTER
    }

    public interface Action2
    {
        void execute();
    }

    public interface ContentListener
    {
    }

    public interface PresetList
    {
    }

    public interface ActionListener
    {
    }

    public interface ObjectListener
    {
    }

    public interface Marker
    {
        void mark();
    }

    // Moves the text editor together with its close button and the floating delete popup
    public View.OnTouchListener textTouchListener = new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Raw screen coordinates are used because they do not shift when this code changes
				// layout margins during the drag.
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				// 0, 1 and 2 are MotionEvent's DOWN, UP and MOVE. Any other action, including
				// pointer-indexed multi-touch actions, falls through and is ignored.
				switch(event.getAction()){
				case 0:
					lastTouchX = (int) event.getRawX();
					lastTouchY = (int) event.getRawY();
					textEditor.clearFocus();
					// Every branch returns false, so the event is never consumed and still reaches
					// the view's other touch handling.
					return false;

				case 1:
					RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
					RelativeLayout.LayoutParams closeLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
					// Both flags are reset on every release and then set only when the close
					// button had to flip sides. The move case reads them to keep the button on
					// that side until the next release.
					isResizing = false;
					isRotating = false;
					closeLayoutParams.leftMargin = textLayoutParams.leftMargin - handleOffsetX;
					closeLayoutParams.topMargin = -handleOffsetY + textLayoutParams.topMargin + 10;
					// A negative margin would put the close button left of the parent. In that
					// case it moves to the editor's right edge, 30 px in from it.
					if(closeLayoutParams.leftMargin < 0) {
						isRotating = true;
						closeLayoutParams.leftMargin = textLayoutParams.width + textLayoutParams.leftMargin + -30;
					}
					
					// The same rule applies vertically: if the button would sit above the parent,
					// it moves to 20 px above the editor's bottom edge.
					if (closeLayoutParams.topMargin < 0) {
						isResizing = true;
						closeLayoutParams.topMargin = textLayoutParams.topMargin + textLayoutParams.height + -20;
					}
					closeButton.setLayoutParams(closeLayoutParams);
					RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) handleButton.getLayoutParams();
                    // This centres the popup on the editor, corrected for padding and scale. With
                    // margin 100, padding 10, width 200, scale 1 and arrow width 40, it gives 100
                    // - 10 + 100 - 10 = 180.
                    params1.leftMargin = (textLayoutParams.leftMargin - (int)(textEditor.getPaddingLeft() * getScale())) + (int)((float)textLayoutParams.width / 2.0F * getScale()) - pickerArrowWidth / 4;
                    
                    params1.topMargin = (int) kotlin.reflect.p_2.d(CanvasView.this, pickerArrowHeight, textLayoutParams.topMargin - deleteButtonHeight);
                    params1.width = handleWidth;
                    params1.height = deleteButtonHeight;
                    
                    // 0: arrow points down, 1: popup placed below the text and arrow points up, 2: arrow points down
                    int i = 0;
                    // The popup goes above the text by default. If it would start above the parent
                    // or above this view, it moves below the text and the arrow points up.
                    if(params1.topMargin < 0) {
                    	i = 1;
                    	float textTop = kotlin.reflect.p_2.d(CanvasView.this, textEditor.getPaddingTop(), textLayoutParams.topMargin);
                    	float textBottom = kotlin.reflect.p_2.k(CanvasView.this, textLayoutParams.height, textTop);
                        params1.topMargin = (int) (textEditor.getPaddingBottom() / getScale() + textBottom + pickerArrowHeight);
                    }
                    
                   	if(params1.topMargin < getTop()) {
                   		i = 1;
                   		float textTop = kotlin.reflect.p_2.d(CanvasView.this, textEditor.getPaddingTop(), textLayoutParams.topMargin);
                   		float textBottom = kotlin.reflect.p_2.k(CanvasView.this, textLayoutParams.height, textTop);
                   		params1.topMargin = (int) (textEditor.getPaddingBottom() / getScale() + textBottom + pickerArrowHeight);
                    }
                                        
                   	// This check runs last, so overflow at the bottom overrides the earlier checks
                   	// and the arrow points down again.
                   	if(params1.topMargin + params1.height > getBottom())
                   	{
                   		i = 2;
                   		float textTop = kotlin.reflect.p_2.d(CanvasView.this, textEditor.getPaddingTop(), textLayoutParams.topMargin);
                   		float textBottom = kotlin.reflect.p_2.k(CanvasView.this, textLayoutParams.height, textTop);
                   		params1.topMargin = (int) (kotlin.reflect.p_2.d(CanvasView.this, textEditor.getPaddingBottom(), textBottom) - deleteButtonHeight);
                    }
                   	
                    // A layout failure is only printed, so the arrow below is still positioned
                    // even if the popup was not.
                    try {  
                        handleButton.setLayoutParams(params1);
                    } catch(Exception objectory) {
                    	objectory.printStackTrace();
                    }
                    
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    // This centres the arrow on the popup. With popup margin 180, handleWidth 60
                    // and arrow width 40, it gives 180 + 30 - 20 = 190.
                    params2.leftMargin = (params1.leftMargin + handleWidth / 2) - pickerArrowWidth / 2;
                    // The arrow hangs below the popup pointing down in every case except i == 1.
                    // In that case it sits above the popup pointing up.
                    if(i == 2 || i != 1) {
                    	params2.topMargin = params1.topMargin + deleteButtonHeight;
                    	imageView.setImageDrawable(resourceLoader.getDrawable("/ploating_popup_picker_down.png"));
                    } else {
                    	params2.topMargin = (params1.topMargin - pickerArrowHeight);
                    	imageView.setImageDrawable(resourceLoader.getDrawable("/ploating_popup_picker_up.png"));
                    }
                  params2.width = pickerArrowWidth ;
                  params2.height = pickerArrowHeight;
                    
                    try {
                        imageView.setLayoutParams(params2);
                    } catch(Exception objectory2) {
                    	objectory2.printStackTrace();
                    }
                    return false;
                    
				case 2:
					RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
					RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
					float f = x - lastTouchX;
					float f1 = y - lastTouchY; 
					RectF newBounds = new RectF(canvasBounds);
					newBounds.left -= getLeft();
					newBounds.top -= getTop();
					newBounds.right -= getLeft();
					newBounds.bottom -= getTop();
					// After subtracting the view origin, offsetting by twice the negated corner
					// mirrors the rectangle's origin. With canvasBounds (0,0,800,480) and the view
					// at left 100, top 50, the rectangle becomes (-100,-50,700,430) and then
					// (100,50,900,530).
					newBounds.offset(-newBounds.left * 2F, -newBounds.top * 2F);
					// Width and height are capped to the view's own size, so the drag area never
					// exceeds the view even when the canvas is larger.
					newBounds.right = newBounds.left + Math.min(newBounds.width(), getWidth());
					newBounds.bottom = newBounds.top + Math.min(newBounds.height(), getHeight());
					// A step that would cross an edge snaps the editor flush to that edge rather
					// than applying part of the step. Inside the bounds the full delta is applied.
					if((float)params3.leftMargin + f < newBounds.left) {
						params3.leftMargin = (int) (newBounds.left);
					} else if((float)params3.leftMargin + (float)params3.width + f > newBounds.right) {
						 params3.leftMargin = (int) (newBounds.right - (float)params3.width);
					} else {
						params3.leftMargin = (int) ((float)params3.leftMargin + f);
					}
                	if((float)params3.topMargin + (float)f1 < newBounds.top){
                		params3.topMargin = (int) ((float)newBounds.top);
                	} else if((float)params3.topMargin + (float)params3.height + f1 > newBounds.bottom){
                		params3.topMargin = (int) (newBounds.bottom - (float)params3.height);
                	} else {
                		params3.topMargin = (int) ((float)params3.topMargin + f1);
                	}
                	
                	// This is a second clamp against the view height, because newBounds.bottom can
                	// lie below the view when its top is offset.
                	if(params3.topMargin + params3.height >= getHeight())
                 	params3.topMargin = getHeight() - params3.height;
                	
                	params4.leftMargin = params3.leftMargin - handleOffsetX;
                	params4.topMargin = (params3.topMargin - handleOffsetY) + 10;
                	// -2 is WRAP_CONTENT, so the close button keeps its natural size while it
                	// moves.
                	params4.width = -2;
                	params4.height = -2;
                	if(isRotating) {
                		// When flipped to the right side, the button is clamped so its right edge
                		// stays within canvasBounds.
                		params4.leftMargin = (params3.leftMargin + params3.width) - 30;
                		if(params4.leftMargin + closeButton.getWidth() > (int)canvasBounds.width())
                			params4.leftMargin = (int)canvasBounds.width() - closeButton.getWidth();
                    }
                	if(isResizing) {
                		params4.topMargin = (params3.topMargin + params3.height) - 20;
                		if(params4.topMargin + closeButton.getHeight() > (int)canvasBounds.height())
                			params4.topMargin = (int)canvasBounds.height() - closeButton.getHeight();
                    }
                	
                	// The last touch point is stored as the finger's position even when the editor
                	// was clamped. The next delta is measured from the finger, not from the
                	// editor.
                	lastTouchX = x;
                	lastTouchY = y;
                	closeButton.setLayoutParams(params4);
                	textEditor.setLayoutParams(params3);
					
                    RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) handleButton.getLayoutParams();
                    params5.leftMargin = (params3.leftMargin - (int)(textEditor.getPaddingLeft() * getScale())) + (int)((float)params3.width / 2.0F * getScale()) - pickerArrowWidth / 4;
                    
                    params5.topMargin = (int) kotlin.reflect.p_2.d(CanvasView.this, pickerArrowHeight, params3.topMargin - deleteButtonHeight);
                    params5.width = handleWidth;
                    params5.height = deleteButtonHeight;
                    
                    int j = 0;
                    // This uses the same placement rules as on release, but with the text edges
                    // computed inline from padding and scale.
                    if(params5.topMargin < 0) {
                    	j = 1;
                        params5.topMargin = params3.topMargin - (int)((float)textEditor.getPaddingTop() * getScale()) + (int)(params3.height * getScale()) + (int)((float)textEditor.getPaddingBottom() / getScale()) + pickerArrowHeight;
                    }
                    
                   	if(params5.topMargin < getTop()) {
                   		j = 1;
                   		params5.topMargin = params3.topMargin - (int)((float)textEditor.getPaddingTop() * getScale()) + (int)(params3.height * getScale()) + (int)((float)textEditor.getPaddingBottom() / getScale()) + pickerArrowHeight;
                    }
                                        
                   	if(params5.topMargin + params5.height > getBottom())
                   	{
                   		j = 2;
                   		params5.topMargin = params3.topMargin - (int)((float)textEditor.getPaddingTop() * getScale()) + (int)(params3.height * getScale()) - (int)((float)textEditor.getPaddingBottom() * getScale()) - deleteButtonHeight;
                    }
                   	
                    try {  
                        handleButton.setLayoutParams(params5);
                    } catch(Exception objectory) {
                    	objectory.printStackTrace();
                    }
                    
                    RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    params6.leftMargin = (params5.leftMargin + handleWidth / 2) - pickerArrowWidth / 2;
                    if(j == 2 || j != 1) {
                    	params6.topMargin = params5.topMargin + deleteButtonHeight;
                    	imageView.setImageDrawable(resourceLoader.getDrawable("/ploating_popup_picker_down.png"));
                    } else {
                    	params6.topMargin = (params5.topMargin - pickerArrowHeight);
                    	imageView.setImageDrawable(resourceLoader.getDrawable("/ploating_popup_picker_up.png"));
                    }
                  params6.width = pickerArrowWidth ;
                  params6.height = pickerArrowHeight;
                    
                    try {
                        imageView.setLayoutParams(params6);
                    } catch(Exception objectory3) {
                    	objectory3.printStackTrace();
                    }
                    return false;
				}
				
				return false;
				
			}
		
		};

    public View.OnTouchListener deleteTouchListener = new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				 // Coordinates are relative to the touched view. The containment test below
				 // therefore uses a rectangle starting at 0,0.
				 PointF point = new PointF(event.getX(), event.getY());
		        int action = event.getAction();
		        switch(action){	
		        case 0:
		        	handleButton.setImageBitmap(resourceLoader.getBitmap("/ploating_popup_icon_delete_d.png"));	        	
		        	handleButton.setBackgroundDrawable(resourceLoader.getDrawable("/ploating_popup_text_p.png"));
		        	// Pressing arms the delete action and shows the pressed images.
		        	deleteArmed = true;
		        	break;

		        case 1:
		        	handleButton.setImageBitmap(resourceLoader.getBitmap("/ploating_popup_icon_delete_n.png"));
		        	handleButton.setBackgroundDrawable(resourceLoader.getDrawable("/ploating_popup_text_n.png"));
		        	// Deletion happens only if the finger never left the button since it went
		        	// down.
		        	if(deleteArmed)
		        		CanvasView.this.deleteSelectedObject();
		        	break;

		        // Dragging outside the button disarms it and restores the normal images. Moving
		        // back inside does not re-arm it.
		        case 2:
		        	int left = 0;
		        	int top = 0;
		        	int right = handleButton.getWidth();
		        	int bottom = handleButton.getHeight();
		        	Rect deleteButton = new Rect(left, top, right, bottom);
		        	if(deleteButton.contains((int) point.x, (int) point.y)) 
		        		break;
		        	else {
		        		handleButton.setImageBitmap(resourceLoader.getBitmap("/ploating_popup_icon_delete_n.png"));
		        		handleButton.setBackgroundDrawable(resourceLoader.getDrawable("/ploating_popup_text_n.png"));
		        		deleteArmed = false;
		        	}
		        }
				return false;
			}
		};

    public ModeManager.ModeListener selectionListener = new ModeManager.ModeListener() {};
    public SelectMode.SelectModeListener selectModeListener = new SelectMode.SelectModeListener() {};
    public ContentListener contentListener = null;
    public boolean zoomEnabled = true;
    public boolean blockTouchEvents = false;
    public int pendingActionCount = 0;
    public int gestureCount = 0;
    public boolean longPressed = false;

    public Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
        	int what = message.what;
        	switch(what) {
        	case 2:
        		// The long-press message only sets the flag while multiTouchCancel is false.
        		if (!multiTouchCancel)
                    longPressed = true;
        		break;
        	case 3:
        		// message.obj must be a FillSprite. The sprite is added and the current layer and
        		// its bounds are updated before the refresh, all on this handler's thread.
        		engine.sceneData.addSprite((FillSprite)message.obj, true);
        		engine.sceneData.updateLayer(engine.eventListener.getCurrentLayer());
        		engine.sceneData.updateLayerBounds(engine.eventListener.getCurrentLayer());
                engine.refresh();
        		break;
        	}
        	super.handleMessage(message);
        }
    };

	public HistoryManager.ObjectChangeListener objectListener2 = 
		new HistoryManager.ObjectChangeListener() {

			@Override
			public void onObjectUpdated(DrawingObject drawingObject) {
				// Sync runs only when objectListener is set, sync is enabled and a manager exists.
				// The listener must be a CanvasViewWrapper.ListenerAdapter, or the cast throws.
				if(objectListener != null){
					CanvasViewWrapper wrapper = ((CanvasViewWrapper.ListenerAdapter) objectListener).wrapper;
					if(wrapper.objectSyncEnabled){
						SObjectManager manager = wrapper.sObjectManager;
						if(manager != null){
							String message;
			                // A negative objectId means the object was never registered, so there
			                // is no SObject to update.
			                if(drawingObject.objectId < 0){
			                	message = "Unknown object changed";
			                } else {
			                	SObject sObject = manager.getSObject(drawingObject.objectId);
			                	if(sObject == null){
			                		message = "Fail to get SObject";
			                	} else {
			                		if(SObjectUtil.updateSObject(drawingObject, sObject)){
			                			ObjectEventListener eventListener = wrapper.objectEventListener;
			                			if(eventListener != null)
			                				eventListener.onObjectChanged(sObject);
			                			// Success notifies and returns, so only the failure paths
			                			// reach the log.
			                			return;
			                		}
			                		message = "Fail to Update SObject List";
			                	}
			                }
			                Log.e("CanvasViewWrapper", message);
						}
					}
				}
			}

			@Override
			public void onObjectDeleted(DrawingObject drawingObject, boolean flag) {
				if(objectListener != null){
					CanvasViewWrapper wrapper = ((CanvasViewWrapper.ListenerAdapter) objectListener).wrapper;
					if(wrapper.objectSyncEnabled){
						SObjectManager manager = wrapper.sObjectManager;
						if(manager != null){
							String message;
			                if(drawingObject.objectId < 0){
			                	message = "Unknown object deleted";
			                } else {
			                	SObject sObject = manager.getSObject(drawingObject.objectId);
			                	// An object that is already gone is ignored without logging.
			                	if(sObject == null)
			                		return;
			                	wrapper.sObjectManager.markSObject(sObject, false);
			                	// When flag is false, the SObject is only unmarked and kept, and
			                	// the listener is still told. When flag is true, the listener is
			                	// told only if removal succeeded.
			                	if(!flag || wrapper.sObjectManager.removeSObject(sObject)){
			                		ObjectEventListener eventListener = wrapper.objectEventListener;
			                		if(eventListener != null)
			                			eventListener.onObjectDeleted(sObject, flag);
			                		return;
			                	}
			                	message = "Fail to Delete SObject List";
			                }
			                Log.e("CanvasViewWrapper", message);
						}
					}
				}
			}

			@Override
			public void onObjectCreated(DrawingObject drawingObject) {
				if(objectListener != null){
					CanvasViewWrapper wrapper = ((CanvasViewWrapper.ListenerAdapter) objectListener).wrapper;
					if(wrapper.objectSyncEnabled){
						SObjectManager manager = wrapper.sObjectManager;
						if(manager != null){
							SObject sObject;
		                    // An unregistered object gets a new SObject. The id returned by the
		                    // manager is written back so later updates and deletes can find it.
		                    if (drawingObject.objectId < 0)
		                    {
		                    	sObject = SObjectUtil.createSObject(drawingObject);
		                        if (sObject == null)
		                        {
		                            Log.e("CanvasViewWrapper", "Fail to create SObject");
		                            return;
		                        }
		                        int newId = wrapper.sObjectManager.addSObject(sObject);
		                        // A negative id from the manager aborts without notifying the
		                        // listener.
		                        if (newId < 0)
		                            return;
		                        drawingObject.objectId = newId;
		                        if (drawingObject instanceof FillableObject)
		                        {
		                            ((FillableObject)drawingObject).fillImagePath = sObject.getExtraString("SAMM___LIBRARY___FILL___IMAGE___PATH___KEY");
		                        }
		                    }
		                    else
		                    {
		                        sObject = manager.getSObject(drawingObject.objectId);
		                        if (sObject == null)
		                        {
		                            Log.e("CanvasViewWrapper", "Fail to get SObject");
		                            return;
		                        }
		                        if (drawingObject instanceof FillableObject)
		                        { 
		                        	// For an existing fillable object, the fill must update before
		                        	// it is re-marked. On failure nothing is marked or reported.
		                        	if (!SObjectUtil.updateSObject(drawingObject, sObject))
		                            {
		                                Log.e("CanvasViewWrapper", "Fail to Update SObject Filling");
		                                return;
		                            }
		                        	((FillableObject)drawingObject).fillImagePath = sObject.getExtraString("SAMM___LIBRARY___FILL___IMAGE___PATH___KEY");
		                        	wrapper.sObjectManager.markSObject(sObject, true);
		                        }
		                        else
		                        {
		                        	// Existing objects are marked again, reversing the unmark done
		                        	// on deletion, and the listener is told they were added.
		                        	wrapper.sObjectManager.markSObject(sObject, true);
		                        }
		                    }
		                    ObjectEventListener eventListener = wrapper.objectEventListener;
		                    if (eventListener != null)
		                    	eventListener.onObjectAdded(sObject);
						}
					}
				}
			}
		
	};
}
