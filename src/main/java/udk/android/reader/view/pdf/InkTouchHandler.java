/*
 * Drives a combo widget being edited on the page. Each move stores the finger position as the
 * widget's drag point. Lifting the finger picks the first linked stroke under it, passes that
 * stroke's index to the form updater and ends the edit. Both move and up first shift events on the
 * right page of a two-page spread left by half the page width, subtract the layout offsets and
 * flag the layout dirty. Down is accepted with no action.
 */
package udk.android.reader.view.pdf;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.List;

import annotation.render.ComboWidget;
import common.Checks;
import app.ink.data.ComboBoxField;
import annotation.shape.InkStroke;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.quiz.InkEditState;

public final class InkTouchHandler implements TouchHandler2 {
    public final ReaderState state;
    public final InkEditState annotationEditState;

    public InkTouchHandler(ReaderState state, InkEditState inkEditState) {
        this.state = state;
        this.annotationEditState = inkEditState;
    }

    @Override
    public final boolean onTouchDown(MotionEvent event) {
        return true;
    }

    @Override
    public final boolean onTouchUp(MotionEvent motionEvent) {
        // Releasing the finger always clears the active touch, even when no widget is being
        // edited.
        state.activeTouch = null;
        // On the right page of a two-page spread, shift the event into that page's coordinates
        if (state.pdf.getMultiplConfigurationService().isDoublePageView()) {
            PDF pdf = state.pdf;
            if (!pdf.isLeftInDoublePageView(pdf.getPage())) {
                // Works on a copy of the event so the caller's event keeps its original location.
                motionEvent = MotionEvent.obtain(motionEvent);
                motionEvent.offsetLocation(0.0f - (state.pageLayout.getPageWidth() * 0.5f), 0.0f);
            }
        }
        InkEditState editState = this.annotationEditState;
        float zoom = state.pdf.getZoom();
        // Page-relative but still zoomed: with offsetX -50 and an event x of 100, x is 150.
        float x = motionEvent.getX() - state.pageLayout.offsetX;
        float y = motionEvent.getY() - state.pageLayout.offsetY;
        if (editState.activeAnnotation != null) {
            Annotation annotation = editState.activeAnnotation;
            if (annotation instanceof ComboWidget) {
                ComboWidget comboWidget = (ComboWidget) annotation;
                List<InkStroke> widgetAnnotations = comboWidget.linkedAnnotations;
                if (Checks.hasItems(widgetAnnotations)) {
                    // The first stroke whose hit test passes wins, and its list index i becomes
                    // the chosen entry. Later strokes are not checked.
                    for (int i = 0, nWidgets = widgetAnnotations.size(); i < nWidgets; i++) {
                        InkStroke annotation2 = widgetAnnotations.get(i);
                        if (annotation2.hitTest(zoom, x, y)) {
                            editState.formUpdater.update((ComboBoxField) comboWidget.formField, i);
                            break;
                        }
                    }
                }
                // Cleared whether or not a stroke was hit, so no drag point remains after release.
                comboWidget.dragPoint = null;
            }
            // Ends the edit, so later moves no longer update any drag point.
            editState.activeAnnotation = null;
        }
        state.pageLayout.dirty = true;
        return true;
    }

    @Override
    public final boolean onTouchMove(MotionEvent motionEvent) {
        if (state.pdf.getMultiplConfigurationService().isDoublePageView()) {
            PDF pdf = state.pdf;
            if (!pdf.isLeftInDoublePageView(pdf.getPage())) {
                motionEvent = MotionEvent.obtain(motionEvent);
                motionEvent.offsetLocation(0.0f - (state.pageLayout.getPageWidth() * 0.5f), 0.0f);
            }
        }
        InkEditState editState = this.annotationEditState;
        float zoom = state.pdf.getZoom();
        float x = motionEvent.getX() - state.pageLayout.offsetX;
        float y = motionEvent.getY() - state.pageLayout.offsetY;
        if (editState.activeAnnotation != null) {
            Annotation annotation = editState.activeAnnotation;
            if (annotation instanceof ComboWidget) {
                // Drag point is kept in unzoomed page coordinates
                ((ComboWidget) annotation).dragPoint = new PointF(x / zoom, y / zoom);
            }
        }
        state.pageLayout.dirty = true;
        return true;
    }
}
