/*
 * Draws a shape annotation with a one-finger drag. onTouchDown builds an annotation of the kind
 * named by type, stores it in the shared holder and sets its starting bounds in page coordinates.
 * onTouchMove resizes it, and onTouchUp normalizes the rectangle, adds it as a closed figure and
 * reports it to the listener. Move and up read the holder that down filled, so down must come
 * first in each gesture. Down and move mark the page layout dirty, and each method returns early
 * on a palm touch.
 */
package udk.android.reader.view.pdf;

import android.view.MotionEvent;

import annotation.render.RedactAnnotation;
import annotation.render.ShapeAnnotation;
import app.draw.PalmRejection;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;
import udk.android.reader.pdf.annotation.LineAnnotation;
import app.android.util.GeometryUtils;
import app.android.util.EventHolder;
import app.android.util.ResultCallback;

public final class AnnotationTouchHandler2 implements TouchHandler2 {
    public final PDFView view;
    public final String type;
    /**
     * Passed in by the creator; down writes the new annotation into value, and move and up read it
     * back from there.
     */
    public final EventHolder annotationHolder;
    public final AnnotationManager annotationService;
    public final boolean leftPage;
    public final ResultCallback listener;
    public final boolean notifyOnUp;

    public AnnotationTouchHandler2(PDFView pDFView, String type, EventHolder eventHolder, AnnotationManager annotationManager, boolean leftPage, ResultCallback resultCallback, boolean notifyOnUp) {
        this.view = pDFView;
        this.type = type;
        this.annotationHolder = eventHolder;
        this.annotationService = annotationManager;
        this.leftPage = leftPage;
        this.listener = resultCallback;
        this.notifyOnUp = notifyOnUp;
    }

    @Override
    public final boolean onTouchDown(MotionEvent motionEvent) {
        // A palm touch changes nothing; it returns false only when PAGEMOVE_WITH_PALM_REJECTION is
        // set, and otherwise reports the event as handled.
        if (PalmRejection.isPalmTouch(motionEvent)) {
            return !LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION;
        }
        // type is matched against six exact names, and any other value leaves the holder's
        // previous value in place.
        if (this.type.equals("FreeText")) {
            this.annotationHolder.value = this.annotationService.createFreeTextAnnotation(this.view.getPage());
        } else if (this.type.equals("Line")) {
            this.annotationHolder.value = this.annotationService.createLineAnnotation(this.view.getPage());
        } else if (this.type.equals("Arrow")) {
            EventHolder holder = this.annotationHolder;
            LineAnnotation createLineAnnotation = this.annotationService.createLineAnnotation(this.view.getPage());
            createLineAnnotation.headStyle = LibConfiguration.DEFAULT_ANNOTATION_ARROW_HEADTYPE_START;
            createLineAnnotation.tailStyle = LibConfiguration.DEFAULT_ANNOTATION_ARROW_HEADTYPE_END;
            holder.value = createLineAnnotation;
        } else if (this.type.equals("Circle")) {
            this.annotationHolder.value = this.annotationService.createCircleAnnotation(this.view.getPage());
        } else if (this.type.equals("Square")) {
            this.annotationHolder.value = this.annotationService.createSquareAnnotation(this.view.getPage());
        } else if (this.type.equals("Redact")) {
            int page = this.view.getPage();
            // Redact is built here rather than through a create method, so it is initialized and
            // cached explicitly. Its fill and text colors take the annotation's own opacity
            // through withAlpha.
            RedactAnnotation redact = new RedactAnnotation(this.annotationService.pdf, page, null, LibConfiguration.DEFAULT_ANNOTATION_REDACT_REPEAT, LibConfiguration.DEFAULT_ANNOTATION_REDACT_OVERLAY_TEXT);
            redact.setColor(LibConfiguration.ANNOTATION_COLOR_REDACT);
            redact.hasInnerColor = LibConfiguration.ANNOTATION_COLOR_REDACT_INNER_EXISTS;
            redact.setFillColor(GeometryUtils.withAlpha(LibConfiguration.ANNOTATION_COLOR_REDACT_INNER, redact.opacity));
            redact.setStrokeWidth(LibConfiguration.ANNOTATION_BORDERWIDTH_REDACT);
            redact.textColor = GeometryUtils.withAlpha(LibConfiguration.ANNOTATION_COLOR_REDACT_TEXT, redact.opacity);
            redact.fontSize = LibConfiguration.ANNOTATION_FONTSIZE_REDACT;
            redact.blackMarkColor = LibConfiguration.ANNOTATION_COLOR_REDACT_BLACKMARK;
            AnnotationManager.initAnnotation(redact);
            this.annotationService.cacheAnnotation(redact);
            this.annotationHolder.value = redact;
        }
        // With leftPage set, flags value 6 is applied to the new shape before any side switching.
        if (this.leftPage) {
            ((ShapeAnnotation) this.annotationHolder.value).setFlags(6);
        }
        // Screen x minus the layout's horizontal offset gives x within the laid-out page area.
        float x = motionEvent.getX() - this.view.pageLayout.offsetX;
        if (this.view.pdf.getMultiplConfigurationService().isDoublePageMode()) {
            boolean onLeftHalf = x < this.view.pageLayout.getPageWidth() * 0.5f;
            boolean isLeftInDoublePageView = this.view.pdf.isLeftInDoublePageView();
            // a touch on the left half of the first page is not treated as a left-page touch
            boolean b = false;
            // Example: width 1000, x 700, left side active, page 5. onLeftHalf and b are false, so
            // the side switches and x becomes 200.
            if (!onLeftHalf || isLeftInDoublePageView || ((ShapeAnnotation) this.annotationHolder.value).page != 1) {
                b = onLeftHalf;
            }
            // On a side switch the view selects the touched side from the raw screen x. The
            // annotation is then uncached, given the page that is now current and cached again, so
            // it belongs to the side that was touched.
            if (b != isLeftInDoublePageView) {
                this.view.selectSideAt(motionEvent.getX());
                Annotation annotation = (Annotation) this.annotationHolder.value;
                int page = this.view.getPage();
                this.annotationService.uncacheAnnotation(annotation);
                annotation.page = page;
                this.annotationService.cacheAnnotation(annotation);
            }
            if (!b) {
                x -= this.view.pageLayout.getPageWidth() * 0.5f;
            }
        }
        ((ShapeAnnotation) this.annotationHolder.value).setBounds(x, motionEvent.getY() - this.view.pageLayout.offsetY, this.view.pageLayout.getZoom());
        this.view.pageLayout.dirty = true;
        return true;
    }

    @Override
    public final boolean onTouchMove(MotionEvent motionEvent) {
        if (PalmRejection.isPalmTouch(motionEvent)) {
            return !LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION;
        }
        ShapeAnnotation shapeAnnotation = (ShapeAnnotation) this.annotationHolder.value;
        // Unlike down, move never switches sides: x is shifted left by half the page width only
        // when the current page is not the left page of the spread.
        float x = (!this.view.pdf.getMultiplConfigurationService().isDoublePageMode() || this.view.pdf.isLeftInDoublePageView(this.view.getPage())) ? motionEvent.getX() - this.view.pageLayout.offsetX : (motionEvent.getX() - this.view.pageLayout.offsetX) - (this.view.pageLayout.getPageWidth() * 0.5f);
        shapeAnnotation.resizeTo(x, motionEvent.getY() - this.view.pageLayout.offsetY, this.view.pageLayout.getZoom());
        this.view.pageLayout.dirty = true;
        return true;
    }

    @Override
    public final boolean onTouchUp(MotionEvent motionEvent) {
        if (PalmRejection.isPalmTouch(motionEvent)) {
            return !LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION;
        }
        ShapeAnnotation shapeAnnotation = (ShapeAnnotation) this.annotationHolder.value;
        float x = (!this.view.pdf.getMultiplConfigurationService().isDoublePageMode() || this.view.pdf.isLeftInDoublePageView(this.view.getPage())) ? motionEvent.getX() - this.view.pageLayout.offsetX : (motionEvent.getX() - this.view.pageLayout.offsetX) - (this.view.pageLayout.getPageWidth() * 0.5f);
        // The release point goes through the same x mapping as move before it is passed to
        // normalizeRect with the current zoom.
        shapeAnnotation.normalizeRect(x, motionEvent.getY() - this.view.pageLayout.offsetY, this.view.pageLayout.getZoom());
        // The shape is added before the listener hears of it, so the listener receives an
        // annotation that has already been added.
        this.annotationService.addClosedFigure((ShapeAnnotation) this.annotationHolder.value, true);
        if (this.listener != null) {
            this.listener.onResult((Annotation) this.annotationHolder.value);
        }
        // With notifyOnUp, the interaction service's touchHandler is set to null 100 ms later
        // through the view's postDelayed, so this handler stops being its touch handler.
        if (this.notifyOnUp) {
            this.view.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    AnnotationTouchHandler2.this.view.getInteractionService().touchHandler = null;
                }
            }, 100L);
        }
        return true;
    }
}
