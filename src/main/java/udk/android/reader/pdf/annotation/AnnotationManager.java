/*
 * Manages the annotations of one PDF: each page's annotations are cached as an AnnotationIndex,
 * annotations are created and edited by writing through the PDF object, and changes are reported
 * to registered PageChangeListener objects. The page cache is tied to the document's current state
 * uid and is dropped when that uid changes. For that reason, a page is loaded (isPageCached, then
 * ensurePageLoaded) before new annotations are cached on it. Annotations given as XML elements are
 * queued per page by addPendingElement and imported on a background thread by
 * loadPendingAnnotationsAsync through createAnnotationFromXml, which finds or creates the
 * annotation by name and then copies over each XML property that differs. Write paths save right
 * after their change when LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY is set, while bulk paths
 * switch that static flag off under lock so they save once.
 */
package udk.android.reader.pdf.annotation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.view.m0;
import androidx.viewpager2.widget.d;

import annotations.AnnotationFilter;
import annotation.render.ChoiceWidget;
import annotation.render.FreeTextAnnotation2;
import annotation.render.FreeTextAnnotation3;
import annotation.render.HighlightAnnotation;
import annotations.ImageWidget;
import annotation.render.InkAnnotation;
import annotation.render.MarkupAnnotation;
import annotation.render.NoteAnnotation;
import annotation.render.OvalAnnotation;
import annotation.render.PageChangeListener;
import annotations.PagedAnnotation;
import annotations.PenSettingLayoutLowDensity;
import annotation.render.RectangleAnnotation;
import annotation.render.ReplyAnnotation;
import annotation.render.ShapeAnnotation;
import annotation.render.StampAnnotation;
import annotation.render.StrikeOutAnnotation;
import annotation.render.UnderlineAnnotation;
import annotation.render.UnknownAnnotation;

import common.CloseablesKt;
import app.ink.data.FieldState;
import xml.XmlUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import kotlinx.coroutines.flow.d0_2;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.AnnotationIndex;
import udk.android.reader.pdf.CaretPosition;
import udk.android.reader.pdf.ImageAnnotationData;
import udk.android.reader.pdf.InkAnnotationUserData;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PDFException;
import udk.android.reader.pdf.PdfStatusEvent;
import udk.android.reader.pdf.PdfStatusListener;
import app.android.util.ColorPickerDialog;
import app.android.util.GeometryUtils;
import app.android.util.RegexUtil;
import app.android.util.SystemUtil;

/**
 * Also registers itself as a status listener of the PDF, so document open and status changes reach
 * the cache and the selection.
 */
public final class AnnotationManager implements PdfStatusListener {
    /**
     * The state uid of the PDF that the current pageCache contents belong to; when
     * getUnsafeUidForCurrentStateCaching returns something else, the whole cache is cleared and
     * this is updated.
     */
    public String cacheUid;
    /**
     * Emptied whenever onOpen runs.
     */
    public ArrayList dirtyAnnotations;
    /**
     * The ink added last by addInkAnnotation, unless that call passed z2 as true, in which case
     * this is reset to null.
     */
    public InkAnnotation lastAddedInk;
    /**
     * True while the background import in loadPendingAnnotationsAsync is running for the current
     * page.
     */
    public boolean loading;
    /**
     * The annotation being edited; setSelectedAnnotation and clearSelection change it and notify
     * listeners, and clearCache drops it without notice.
     */
    public Annotation selectedAnnotation;
    /**
     * Holds PageChangeListener objects; every notify method casts each entry to that type, so
     * nothing else may be added here.
     */
    public ArrayList listeners;
    public PDF pdf;
    /**
     * Held by bulk writes (setVisibility, setTransparency and the XML import) so that toggling the
     * static immediate-save flag and the writes it covers don't interleave with each other.
     */
    public Object lock;
    /**
     * Keyed by page number as the PDF counts it (XML page attributes are shifted by one before
     * use); access is synchronized on this object, and each index is also locked on its own when
     * an annotation is added or removed.
     */
    public SparseArray<AnnotationIndex> pageCache;
    /**
     * XML annotation elements waiting to be imported, keyed by page number (the element's
     * zero-based page attribute plus one).
     */
    public HashMap<Integer, List<Element>> pendingElementsByPage;
    /**
     * When set, isRestricted treats the annotations it accepts as restricted, which makes them not
     * editable.
     */
    public AnnotationFilter filter;
    /**
     * An ink being drawn that was created with z true in createInkAnnotation; cleared once an ink
     * or polygon is added to the PDF.
     */
    public InkAnnotation pendingInk;

    public AnnotationManager(PDF pDF) {
        this.pdf = pDF;
        this.pdf.addListener(this);
        this.pageCache = new SparseArray<>();
        this.dirtyAnnotations = new ArrayList();
        this.listeners = new ArrayList();
        this.lock = new Object();
        this.pendingElementsByPage = new HashMap<>();
    }

    /**
     * Empties the page cache and drops the selection without telling listeners of the deselection;
     * with z true every listener gets onDone.
     */
    public final void clearCache(boolean z) {
        synchronized (this.pageCache) {
            this.pageCache.clear();
        }
        this.selectedAnnotation = null;
        if (z) {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((PageChangeListener) it.next()).onDone();
            }
        }
    }

    /*
     * Thins a flat x,y point list: first drops points closer than f to the last kept point,
     * then drops points where the stroke direction turns by no more than f2 degrees.
     */
    public static double[] optimizePoints(double[] dArr, float f, float f2) {
        // Keeps the caller's array as the fallback so that any pass which ends up empty returns
        // the input rather than nothing.
        double[] points = dArr;
        if (CloseablesKt.isNullOrEmpty(dArr)) {
            return dArr;
        }
        double[] dubleLine;
        // Distance pass, skipped when f is zero or negative; each point is kept only if it lies
        // farther than f from the last kept point, so clusters collapse onto their first point.
        if (!(f <= 0.0f)) {
            ArrayList<Double> arrayList = new ArrayList<>();
            // A lone pair (two values) has nothing to thin; a trailing unpaired value is not
            // copied by this pass.
            if (dArr != null && dArr.length > 2) {
                double lastX = dArr[0];
                double lastY = dArr[1];
                arrayList.add(Double.valueOf(lastX));
                arrayList.add(Double.valueOf(lastY));
                for (int i = 1; i < dArr.length / 2; i++) {
                    double x = dArr[i * 2];
                    double y = dArr[(i * 2) + 1];
                    double dx = x - lastX;
                    double dy = y - lastY;
                    // Example with f = 1: points (0,0), (0.5,0), (2,0), (2,3) keep (0,0), drop
                    // (0.5,0) at distance 0.5, keep (2,0) at distance 2 and keep (2,3) at distance
                    // 3.
                    if (!(Math.sqrt(dy * dy + dx * dx) <= f)) {
                        arrayList.add(Double.valueOf(x));
                        arrayList.add(Double.valueOf(y));
                        lastX = x;
                        lastY = y;
                    }
                }
            }
            if (CloseablesKt.isNotEmpty(arrayList)) {
                dubleLine = arrayList.stream().mapToDouble(Double::doubleValue).toArray();
            } else {
                dubleLine = points;
            }
        } else {
            dubleLine = points;
        }
        // The angle pass works on the thinned points when the first pass produced any, otherwise
        // on the input.
        if (!CloseablesKt.isNullOrEmpty(dubleLine)) {
            points = dubleLine;
        }
        double[] angleOptimized;
        // Angle pass, skipped when f2 is zero or negative; it needs at least three points (more
        // than four values), since the first segment sets the starting direction.
        if (!(f2 <= 0.0f)) {
            ArrayList<Double> arrayList2 = new ArrayList<>();
            if (points != null && points.length > 4) {
                // Converts the degree threshold to radians; 10 degrees gives about 0.1745.
                double threshold = f2 * 3.141592653589793 / 180.0;
                double startX = points[0];
                double startY = points[1];
                double x = points[2];
                double anchorY = points[3];
                // Direction of the first segment, from the first point to the anchor (the second
                // point).
                double direction = Math.atan2(anchorY - startY, x - startX);
                arrayList2.add(Double.valueOf(startX));
                arrayList2.add(Double.valueOf(startY));
                double anchorX = x;
                double y = anchorY;
                for (int i2 = 2; i2 < points.length / 2; i2++) {
                    x = points[i2 * 2];
                    y = points[(i2 * 2) + 1];
                    // Direction from the current anchor to this point; the anchor only moves when
                    // the stroke turns, so gentle drift is measured against the same anchor.
                    double newDirection = Math.atan2(y - anchorY, x - anchorX);
                    // Angle between the new and the old direction; a gap above pi is folded to
                    // 2*pi minus the gap, so 350 degrees of difference counts as 10.
                    double abs = Math.abs(newDirection % 6.283185307179586 - direction % 6.283185307179586);
                    if (abs > 3.141592653589793) {
                        abs = (float) (6.283185307179586 - abs);
                    }
                    // On a turn wider than the threshold, the anchor is kept as a corner and
                    // becomes the new reference. Example with f2 = 10: (0,0), (1,0), (2,0.01),
                    // (3,0) turn by about 0.01 rad at (2,0.01) and 0 at (3,0), so no corner is
                    // added and the result is (0,0) plus the end point (3,0).
                    if (!(abs <= threshold)) {
                        arrayList2.add(Double.valueOf(anchorX));
                        arrayList2.add(Double.valueOf(anchorY));
                        anchorY = y;
                        direction = newDirection;
                        anchorX = x;
                    }
                }
                // The last point of the stroke is appended unless it is already the last kept
                // point, so strokes keep their end.
                double lastX = arrayList2.get(arrayList2.size() - 2);
                double lastY = arrayList2.get(arrayList2.size() - 1);
                if (x != lastX || y != lastY) {
                    arrayList2.add(Double.valueOf(x));
                    arrayList2.add(Double.valueOf(y));
                }
            }
            if (CloseablesKt.isNotEmpty(arrayList2)) {
                angleOptimized = arrayList2.stream().mapToDouble(Double::doubleValue).toArray();
            } else {
                angleOptimized = points;
            }
        } else {
            angleOptimized = points;
        }
        if (CloseablesKt.isNullOrEmpty(angleOptimized)) {
            return points;
        }
        return angleOptimized;
    }

    /**
     * Thins each stroke in place with optimizePoints; a stroke is replaced only when its point
     * count changed, and nothing happens when both thresholds are zero or negative.
     */
    public static void optimizePointLists(ArrayList<double[]> arrayList, float f, float f2) {
        if (CloseablesKt.isNullOrEmpty(arrayList)) {
            return;
        }
        if (f <= 0.0f && f2 <= 0.0f) {
            return;
        }
        for (int i = 0; i < arrayList.size(); i++) {
            double[] dArr = arrayList.get(i);
            double[] optimizePoints = optimizePoints(dArr, f, f2);
            if (optimizePoints != null && dArr.length != optimizePoints.length) {
                arrayList.set(i, optimizePoints);
            }
        }
    }

    /**
     * Collects the text of a rich-text element depth first: the element's own text and CDATA nodes
     * are joined, then each child element's text follows, with pieces separated by newlines. For
     * <p>Hi<b>there</b></p> this gives "Hi\nthere". With z true an empty text node contributes a
     * newline; with z false it contributes nothing.
     */
    public static String extractText(Element element, boolean z) {
        String nodeValue;
        StringBuffer stringBuffer = new StringBuffer();
        if (element != null) {
            StringBuffer stringBuffer2 = new StringBuffer();
            NodeList childNodes = element.getChildNodes();
            int i = 0;
            while (true) {
                if (i >= childNodes.getLength()) {
                    break;
                }
                Node item = childNodes.item(i);
                // Node types 3 and 4 are the DOM text and CDATA section node types; element,
                // comment and other nodes are skipped here.
                if (item.getNodeType() == 3 || item.getNodeType() == 4) {
                    String nodeValue2 = item.getNodeValue();
                    if (CloseablesKt.isNullOrEmpty(nodeValue2)) {
                        nodeValue = z ? "\n" : "";
                    } else {
                        nodeValue = nodeValue2;
                    }
                    stringBuffer2.append(nodeValue);
                }
                i++;
            }
            String stringBuffer3 = stringBuffer2.toString();
            // Every non-empty piece is prefixed with a newline, and the leading one is cut off at
            // the end.
            if (CloseablesKt.isNotEmpty(stringBuffer3)) {
                stringBuffer.append("\n");
                stringBuffer.append(stringBuffer3);
            }
            Element[] childElements = XmlUtil.getChildElements(element, (String) null);
            if (CloseablesKt.isNotEmpty(childElements)) {
                for (int i2 = 0; i2 < childElements.length; i2++) {
                    String extractText = extractText(childElements[i2], z);
                    if (CloseablesKt.isNotEmpty(extractText)) {
                        stringBuffer.append("\n");
                        stringBuffer.append(extractText);
                    }
                }
            }
        }
        String stringBuffer4 = stringBuffer.toString();
        if (stringBuffer4.length() > 0) {
            stringBuffer4 = stringBuffer4.substring(1);
        }
        return stringBuffer4;
    }

    /**
     * Gives an unnamed annotation a random UUID name and writes it to the PDF; an annotation that
     * already has a name is left as is.
     */
    public final void assignNewName(Annotation annotation) {
        if (CloseablesKt.isNotEmpty(annotation.name)) {
            return;
        }
        annotation.name = UUID.randomUUID().toString();
        this.pdf.updateAnnotationNM(annotation);
        if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
            this.pdf.save();
        }
    }

    /**
     * Goes through setSelectedAnnotation so listeners are told of the deselection; with nothing
     * selected, no listener is called.
     */
    public final void clearSelection() {
        if (!hasSelection()) {
            return;
        }
        setSelectedAnnotation(null);
    }

    /**
     * Sets the defaults shared by newly created annotations: detail counts as loaded (no lookup is
     * needed), subject comes from the configured freehand subject or else the display name, a
     * fresh UUID name, and the configured author.
     */
    public static void initAnnotation(Annotation annotation) {
        String str;
        annotation.detailLoaded = true;
        if (LibConfiguration.ANNOTATION_SUBJECT_FREEHAND_CUSTOM != null) {
            str = LibConfiguration.ANNOTATION_SUBJECT_FREEHAND_CUSTOM;
        } else {
            str = annotation.getDisplayName();
        }
        annotation.subject = str;
        annotation.name = UUID.randomUUID().toString();
        annotation.author = LibConfiguration.ANNOTATION_AUTHOR;
    }

    /**
     * Thins the gestures of an Ink XML element in place with the configured import and export
     * thresholds; other tags are left alone, as are gestures whose point count does not change.
     */
    public static void optimizeInkElement(Element element) {
        float distance = LibConfiguration.ANNOTATION_IMPORT_EXPORT_FREEHAND_OPTIMIZE_DISTANCE;
        float angle = LibConfiguration.ANNOTATION_IMPORT_EXPORT_FREEHAND_OPTIMIZE_ANGLE;
        if (!(distance <= 0.0f && angle <= 0.0f) && element.getTagName().equalsIgnoreCase("Ink")) {
            Element[] childElements = XmlUtil.getChildElements(XmlUtil.getChildElement(element, "inklist"), "gesture");
            if (CloseablesKt.isNotEmpty(childElements)) {
                for (Element element2 : childElements) {
                    // Gesture text is a flat list of numbers separated by commas or semicolons, so
                    // "1,2;3,4" reads as x1, y1, x2, y2.
                    String[] split = XmlUtil.getElementText(element2).split("[,;]{1}");
                    double[] doubles = new double[split.length];
                    for (int j = 0; j < split.length; j++) {
                        doubles[j] = Double.parseDouble(split[j]);
                    }
                    double[] optimizePoints = optimizePoints(doubles, distance, angle);
                    if (doubles.length != optimizePoints.length) {
                        StringBuffer stringBuffer = new StringBuffer();
                        for (int i = 0; i < optimizePoints.length / 2; i++) {
                            stringBuffer.append(optimizePoints[i * 2] + "," + optimizePoints[(i * 2) + 1] + ";");
                        }
                        // The points are written back as "x,y" pairs separated by semicolons, with
                        // the trailing semicolon removed.
                        element2.setTextContent(stringBuffer.toString().replaceAll(";$", ""));
                    }
                }
            }
        }
    }

    /**
     * Writes the stamp's image as PNG into the given Base64 stream and reports whether that
     * worked; it returns false at once when the PNG extra is disabled in the configuration.
     */
    public static boolean writeImagePng(StampAnnotation stampAnnotation, Base64OutputStream base64OutputStream) {
        boolean z = false;
        if (!LibConfiguration.USE_ANNOTATION_CREATE_IMAGE_EXTRA_PNG) {
            return false;
        }
        Bitmap bitmap = stampAnnotation.image;
        // First choice is the in-memory bitmap, provided it exists and has not been recycled.
        if (bitmap != null && !bitmap.isRecycled() && bitmap.compress(Bitmap.CompressFormat.PNG, 100, base64OutputStream)) {
            z = true;
        }
        boolean z2 = z;
        // Fallback: the stamp's appearanceData is decoded as an image file path; the result is
        // true only if that decode and the compression both succeed.
        if (!z) {
            String str = stampAnnotation.appearanceData;
            z2 = z;
            if (!TextUtils.isEmpty(str)) {
                Bitmap decodeFile = BitmapFactory.decodeFile(str);
                z2 = z;
                if (decodeFile != null) {
                    z2 = z;
                    if (!decodeFile.isRecycled()) {
                        z2 = false;
                        if (decodeFile.compress(Bitmap.CompressFormat.PNG, 100, base64OutputStream)) {
                            z2 = true;
                        }
                    }
                }
            }
        }
        return z2;
    }

    /**
     * Writes a shape that the create methods have already cached; if the PDF refuses it, it is
     * taken out of the cache again so the cache doesn't list an annotation the document lacks.
     */
    public final void addClosedFigure(ShapeAnnotation shapeAnnotation, boolean z) {
        if (!this.pdf.addClosedFigure(shapeAnnotation)) {
            uncacheAnnotation(shapeAnnotation);
        } else {
            if (z) {
                d annotationEvent = new d();
                annotationEvent.a = shapeAnnotation;
                notifyAdded(annotationEvent);
            }
            if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
                this.pdf.save();
            }
        }
    }

    public final InkAnnotation addInkAnnotation(InkAnnotation inkAnnotation, boolean z, boolean z2) {
        // Marks the ink as being added before the write.
        inkAnnotation.adding = true;
        // A refused ink is uncached (createInkAnnotation cached it) and null is returned, which
        // leaves pendingInk and lastAddedInk unchanged.
        if (!this.pdf.addInk(inkAnnotation)) {
            uncacheAnnotation(inkAnnotation);
            return null;
        }
        // In double page view an ink drawn with a horizontal offset is written through
        // updateTransform without listener notice, which can also move it onto the facing page.
        if (this.pdf.getMultiplConfigurationService().isDoublePageView() && inkAnnotation.offsetX != 0.0f) {
            updateTransform(inkAnnotation, false);
        }
        if (z) {
            d annotationEvent = new d();
            annotationEvent.a = inkAnnotation;
            notifyAdded(annotationEvent);
        }
        if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
            this.pdf.save();
        }
        this.pendingInk = null;
        this.lastAddedInk = z2 ? null : inkAnnotation;
        return inkAnnotation;
    }

    /**
     * Writes a polygon that createPolygonAnnotation has cached; a refused one is uncached and null
     * is returned. On success the pending ink slot is cleared as well.
     */
    public final PolygonAnnotation addPolygonAnnotation(PolygonAnnotation polygonAnnotation, boolean z) {
        if (!this.pdf.addPolygon(polygonAnnotation)) {
            uncacheAnnotation(polygonAnnotation);
            return null;
        }
        if (z) {
            d annotationEvent = new d();
            annotationEvent.a = polygonAnnotation;
            notifyAdded(annotationEvent);
        }
        if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
            this.pdf.save();
        }
        this.pendingInk = null;
        return polygonAnnotation;
    }

    /**
     * Writes a text markup between the two caret positions; unlike the shape paths, it caches only
     * after the write succeeds, so a failure returns null with nothing to undo in the cache.
     */
    public final MarkupAnnotation addTextMarkup(MarkupAnnotation markupAnnotation, CaretPosition caretPosition, CaretPosition caretPosition2, boolean z) {
        initAnnotation(markupAnnotation);
        // The page is read before the markup is written, so caching it below does not list it twice.
        if (!isPageCached(markupAnnotation.page)) ensurePageLoaded(markupAnnotation.page, false);
        if (!this.pdf.addTextMarkup(markupAnnotation, caretPosition, caretPosition2)) {
            return null;
        }
        cacheAnnotation(markupAnnotation);
        if (z) {
            d annotationEvent = new d();
            annotationEvent.a = markupAnnotation;
            notifyAdded(annotationEvent);
        }
        if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
            this.pdf.save();
        }
        return markupAnnotation;
    }

    /**
     * Writes a stamp image; modified is reset first, and a refused stamp is uncached, since
     * callers cache it before this call.
     */
    public final void addImageAnnotation(StampAnnotation stampAnnotation, boolean z) {
        stampAnnotation.modified = false;
        if (!this.pdf.addImage(stampAnnotation)) {
            uncacheAnnotation(stampAnnotation);
            return;
        }
        if (z) {
            d annotationEvent = new d();
            annotationEvent.a = stampAnnotation;
            notifyAdded(annotationEvent);
        }
        if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
            this.pdf.save();
        }
    }

    /**
     * Adds a "text" element for the reply under the given element and then recurses into the
     * reply's own replies, so a whole thread is flattened into sibling elements in depth-first
     * order.
     */
    public final void appendReplyXml(Element element, ReplyAnnotation replyAnnotation) {
        Element createElement = element.getOwnerDocument().createElement("text");
        element.appendChild(createElement);
        replyAnnotation.appendToXml(this, createElement);
        if (CloseablesKt.isNotEmpty(replyAnnotation.replies)) {
            Iterator it = replyAnnotation.replies.iterator();
            while (it.hasNext()) {
                appendReplyXml(element, (ReplyAnnotation) it.next());
            }
        }
    }

    /**
     * Adds an annotation to its page's index. The whole cache is dropped first if the document
     * state uid changed, and the page is loaded from the PDF if not fully cached, so the new entry
     * joins the complete list rather than an index that would hide the page's other annotations.
     */
    public final void cacheAnnotation(Annotation annotation) {
        synchronized (this.pageCache) {
            if (!this.pdf.getUnsafeUidForCurrentStateCaching().equals(this.cacheUid)) {
                this.pageCache.clear();
                this.cacheUid = this.pdf.getUnsafeUidForCurrentStateCaching();
            }
            if (!isPageCached(annotation.page)) {
                ensurePageLoaded(annotation.page, false);
            }
            AnnotationIndex annotationIndex = this.pageCache.get(annotation.page);
            AnnotationIndex annotationIndex2 = annotationIndex;
            // Only when loading left no index does a new one with ALL_MASK get made, so the page
            // still counts as fully cached afterwards.
            if (annotationIndex == null) {
                annotationIndex2 = new AnnotationIndex(AnnotationIndex.ALL_MASK);
                this.pageCache.put(annotation.page, annotationIndex2);
            }
            // Lock order is the page cache, then the index; uncacheAnnotation takes them in the
            // same order.
            synchronized (annotationIndex2) {
                annotationIndex2.addAnnotation(annotation);
            }
        }
    }

    /**
     * Looks up an annotation by page and ref number in the cache only; an uncached page gives null
     * without loading it.
     */
    public final Annotation findAnnotation(int i, int i2) {
        List<Annotation> pageAnnotations = getPageAnnotations(i);
        if (CloseablesKt.isNotEmpty(pageAnnotations)) {
            for (Annotation annotation : pageAnnotations) {
                if (annotation.page == i && annotation.refNum == i2) {
                    return annotation;
                }
            }
        }
        return null;
    }

    /**
     * Selection is cleared before removal so listeners never hold a flattened annotation as
     * selected. The annotation leaves the cache before the PDF call, so if flattening throws, the
     * cache no longer lists it and no listener is told.
     */
    public final void flattenAnnotation(Annotation annotation) throws PDFException {
        if (annotation == this.selectedAnnotation) {
            clearSelection();
        }
        uncacheAnnotation(annotation);
        this.pdf.flattenAnnotation(annotation);
        d annotationEvent = new d();
        annotationEvent.a = annotation;
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((PageChangeListener) it.next()).onFlattened(annotationEvent);
        }
        if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
            this.pdf.save();
        }
    }

    /**
     * Same order as flattenAnnotation: deselect, uncache, remove from the PDF, tell listeners with
     * onRemoved, then save if immediate saving is on.
     */
    public final void removeAnnotation(Annotation annotation) {
        if (annotation == this.selectedAnnotation) {
            clearSelection();
        }
        uncacheAnnotation(annotation);
        this.pdf.removeAnnotation(annotation);
        d annotationEvent = new d();
        annotationEvent.a = annotation;
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((PageChangeListener) it.next()).onRemoved(annotationEvent);
        }
        if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
            this.pdf.save();
        }
    }

    /**
     * Imports one XML annotation element: it finds the page's annotation with the same name or
     * creates a placeholder of the tag's type, then copies each property from the XML and writes
     * only those that differ. Null is returned when page or name is missing, the page is invalid,
     * the tag has no creator here, or the result is of a kind that is not imported.
     */
    public final Annotation createAnnotationFromXml(Element element) {
        Annotation annotation;
        String tagName = element.getTagName();
        String attribute = element.getAttribute("page");
        String attribute2 = element.getAttribute("name");
        if (!CloseablesKt.allNotEmpty(new String[]{attribute, attribute2})) {
            return null;
        }
        // The XML page attribute is zero-based, so page="0" means page 1.
        int parseInt = Integer.parseInt(attribute) + 1;
        if (!this.pdf.isValidPage(parseInt)) {
            return null;
        }
        // The page is loaded before anything is looked up or created, so findAnnotationByName sees
        // the existing annotations and newly cached ones join a full index.
        if (!isPageCached(parseInt)) {
            ensurePageLoaded(parseInt, false);
        }
        String attribute3 = element.getAttribute("inreplyto");
        String attribute4 = element.getAttribute("replyType");
        boolean z = false;
        // A Text element is treated as a reply when it names a parent in inreplyto and its
        // replyType is missing or "reply"; other Text elements become notes.
        if (tagName.equalsIgnoreCase("Text")) {
            z = false;
            if (CloseablesKt.isNotEmpty(attribute3)) {
                z = false;
                if (CloseablesKt.isNullOrEmpty(attribute4) || attribute4.equals("reply")) {
                    z = true;
                }
            }
        }
        if (z) {
            String attribute5 = element.getAttribute("creationdate");
            ReplyAnnotation replyAnnotation = null;
            // The parent is found by its name on the same page, and its replies are fetched to
            // look for one with this element's name.
            int annotGetRefNumFromNm = this.pdf.annotGetRefNumFromNm(parseInt, attribute3);
            List<ReplyAnnotation> annotationReplies = this.pdf.getAnnotationReplies(parseInt, annotGetRefNumFromNm, true);
            if (CloseablesKt.isNotEmpty(annotationReplies)) {
                Iterator<ReplyAnnotation> it = annotationReplies.iterator();
                while (it.hasNext()) {
                    ReplyAnnotation next = it.next();
                    if (attribute2.equals(next.name)) {
                        replyAnnotation = next;
                        break;
                    }
                }
                // If there is no reply of that name, a new one is inserted before the first
                // existing reply created later than this one, so replies stay in date order. Parse
                // errors are passed to m0.o and the insert is skipped.
                if (replyAnnotation == null) {
                    // insert the reply before the first existing reply created later
                    try {
                        long time = ColorPickerDialog.parseDate(attribute5).getTime();
                        ReplyAnnotation following = null;
                        Iterator<ReplyAnnotation> it2 = annotationReplies.iterator();
                        while (it2.hasNext()) {
                            ReplyAnnotation next2 = it2.next();
                            if (ColorPickerDialog.parseDate(next2.creationDate).getTime() > time) {
                                following = next2;
                                break;
                            }
                        }
                        if (following != null) {
                            int i = following.refNum;
                            ReplyAnnotation inserted = new ReplyAnnotation(this.pdf, parseInt);
                            initAnnotation(inserted);
                            inserted.author = null;
                            inserted.setContents(null);
                            if (this.pdf.insertReplyBefore(parseInt, annotGetRefNumFromNm, inserted, i)) {
                                if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
                                    this.pdf.save();
                                }
                                replyAnnotation = inserted;
                            }
                        }
                    } catch (Exception e) {
                        m0.o(e.getMessage(), e);
                    }
                }
            }
            // With no existing replies, no later reply, or a failed insert, the reply is appended
            // to the parent with createReply, which passes no context, so the saved default author
            // stays unchanged.
            if (replyAnnotation == null) {
                replyAnnotation = createReply(parseInt, annotGetRefNumFromNm, null, null, null);
            }
            // The reply takes the name from the XML so a later import of the same element finds it
            // instead of adding a duplicate.
            if (replyAnnotation != null) {
                replyAnnotation.name = attribute2;
                this.pdf.updateAnnotationNM(replyAnnotation);
            }
            annotation = replyAnnotation;
        } else {
            // Not a reply: a placeholder is made only when the page has no annotation of this
            // name. Shapes and text boxes are created at the origin and sized to 100 by 100, and
            // every property is overwritten from the XML below.
            annotation = findAnnotationByName(parseInt, attribute2);
            if (annotation == null) {
                if (tagName.equalsIgnoreCase("Square")) {
                    RectangleAnnotation createSquareAnnotation = createSquareAnnotation(parseInt);
                    createSquareAnnotation.setBounds(0.0f, 0.0f, 1.0f);
                    createSquareAnnotation.resizeTo(100.0f, 100.0f, 1.0f);
                    addClosedFigure(createSquareAnnotation, false);
                    annotation = createSquareAnnotation;
                } else if (tagName.equalsIgnoreCase("Circle")) {
                    OvalAnnotation createCircleAnnotation = createCircleAnnotation(parseInt);
                    createCircleAnnotation.setBounds(0.0f, 0.0f, 1.0f);
                    createCircleAnnotation.resizeTo(100.0f, 100.0f, 1.0f);
                    addClosedFigure(createCircleAnnotation, false);
                    annotation = createCircleAnnotation;
                } else if (tagName.equalsIgnoreCase("Line")) {
                    LineAnnotation createLineAnnotation = createLineAnnotation(parseInt);
                    createLineAnnotation.setBounds(0.0f, 0.0f, 1.0f);
                    createLineAnnotation.resizeTo(100.0f, 100.0f, 1.0f);
                    addClosedFigure(createLineAnnotation, false);
                    annotation = createLineAnnotation;
                } else if (tagName.equalsIgnoreCase("FreeText")) {
                    // A FreeText element whose intent is FreeTextTypeWriter becomes a typewriter
                    // annotation, but only when typewriters are enabled; otherwise it becomes a
                    // regular text box.
                    boolean z2 = LibConfiguration.USE_ANNOTATION_TYPEWRITER && "FreeTextTypeWriter".equalsIgnoreCase(element.getAttribute("intent"));
                    FreeTextAnnotation2 createFreeTextAnnotation = z2 ? createTypewriterAnnotation(parseInt) : createFreeTextAnnotation(parseInt);
                    createFreeTextAnnotation.setBounds(0.0f, 0.0f, 1.0f);
                    createFreeTextAnnotation.resizeTo(100.0f, 100.0f, 1.0f);
                    addClosedFigure(createFreeTextAnnotation, false);
                    annotation = createFreeTextAnnotation;
                } else if (tagName.equalsIgnoreCase("Ink")) {
                    // An ink placeholder needs one stroke to be written, so it gets a single point
                    // at the origin; its real gestures are written further below. With z2 true it
                    // is not remembered as lastAddedInk.
                    InkAnnotation createInkAnnotation = createInkAnnotation(parseInt, false, null);
                    createInkAnnotation.startStroke(0.0f, 0.0f, 1.0f);
                    createInkAnnotation.addPoint(0.0f, 0.0f, 1.0f);
                    createInkAnnotation.finishStroke(1.0f);
                    addInkAnnotation(createInkAnnotation, false, true);
                    annotation = createInkAnnotation;
                } else if (tagName.equalsIgnoreCase("Text")) {
                    annotation = createNoteAnnotation(null, null, parseInt, 1.0f, 100, 100, null, false);
                } else if (tagName.equalsIgnoreCase("Highlight")) {
                    // Markup placeholders span a caret range from (0,0) to (0,1); the quad points
                    // are replaced from the coords attribute further below.
                    CaretPosition start = new CaretPosition(0, 0);
                    CaretPosition end = new CaretPosition(0, 1);
                    MarkupAnnotation markupAnnotation = new HighlightAnnotation(this.pdf, parseInt, null, null);
                    markupAnnotation.setStrokeColor(LibConfiguration.ANNOTATION_COLOR_HIGHLIGHT);
                    annotation = addTextMarkup(markupAnnotation, start, end, false);
                } else if (tagName.equalsIgnoreCase("Underline")) {
                    CaretPosition start = new CaretPosition(0, 0);
                    CaretPosition end = new CaretPosition(0, 1);
                    MarkupAnnotation markupAnnotation = new UnderlineAnnotation(this.pdf, parseInt, null, null);
                    markupAnnotation.setStrokeColor(LibConfiguration.ANNOTATION_COLOR_UNDERLINE);
                    annotation = addTextMarkup(markupAnnotation, start, end, false);
                } else if (tagName.equalsIgnoreCase("StrikeOut")) {
                    CaretPosition start = new CaretPosition(0, 0);
                    CaretPosition end = new CaretPosition(0, 1);
                    MarkupAnnotation markupAnnotation = new StrikeOutAnnotation(this.pdf, parseInt, null, null);
                    markupAnnotation.setStrokeColor(LibConfiguration.ANNOTATION_COLOR_STRIKEOUT);
                    annotation = addTextMarkup(markupAnnotation, start, end, false);
                } else if (tagName.equalsIgnoreCase("Stamp")) {
                    // The stamp's image comes from the Base64 text of its appearance child; if
                    // that is absent or fails to decode, no stamp is created and the element
                    // yields null.
                    String childText = XmlUtil.getChildText(element, "appearance");
                    Bitmap bitmap = null;
                    if (!CloseablesKt.isNullOrEmpty(childText)) {
                        try {
                            bitmap = BitmapFactory.decodeStream(new Base64InputStream(new ByteArrayInputStream(childText.getBytes("UTF-8")), 2));
                        } catch (Exception e2) {
                            m0.o(e2.getMessage(), e2);
                            bitmap = null;
                        }
                    }
                    if (!CloseablesKt.isNullOrEmpty(bitmap)) {
                        StampAnnotation stampAnnotation = new StampAnnotation(this.pdf, parseInt, null);
                        stampAnnotation.image = bitmap;
                        initAnnotation(stampAnnotation);
                        cacheAnnotation(stampAnnotation);
                        stampAnnotation.setBounds(0.0f, 0.0f, 1.0f);
                        stampAnnotation.resizeTo(100.0f, 100.0f, 1.0f);
                        stampAnnotation.normalizeRect(100.0f, 100.0f, 1.0f);
                        addImageAnnotation(stampAnnotation, false);
                        annotation = stampAnnotation;
                    }
                } else if (tagName.equalsIgnoreCase("Polygon")) {
                    // A polygon placeholder has three vertices, a zero-sized bounds at the origin,
                    // and is dragged out to 100 by 100 before the write; its real vertices come
                    // from the vertices elements below.
                    PolygonAnnotation createPolygonAnnotation = createPolygonAnnotation(parseInt, 3);
                    annotation = createPolygonAnnotation;
                    float f = 0.0f * createPolygonAnnotation.scale;
                    createPolygonAnnotation.bounds = new RectF(f, f, f, f);
                    if (LibConfiguration.USE_ANNOTATION_ROTATION_POLYGON) {
                        createPolygonAnnotation.rotationStart = new PointF(f, f);
                    }
                    createPolygonAnnotation.updateBoundsFromDrag(100.0f, 100.0f, 1.0f);
                    createPolygonAnnotation.finishResize(100.0f, 100.0f, 1.0f);
                    addPolygonAnnotation(createPolygonAnnotation, false);
                }
                // Each newly created placeholder takes the XML name so later imports match it by
                // name.
                if (annotation != null) {
                    annotation.name = attribute2;
                    this.pdf.updateAnnotationNM(annotation);
                }
            }
            // Kinds that are not imported through XML are dropped here, whether they were found or
            // just created.
            if ((annotation instanceof FieldState) || (annotation instanceof StickerAnnotation) || (annotation instanceof ImageWidget) || (annotation instanceof PenSettingLayoutLowDensity) || (annotation instanceof UnknownAnnotation) || (annotation != null && annotation.isUnsupported())) {
                annotation = null;
            }
            if (annotation != null) {
                loadAnnotationDetail(annotation);
            }
        }
        if (annotation == null) {
            return null;
        }
        // Free text is handled apart from the rest: its rotation, its colors from the default
        // appearance and style strings, and its fonts.
        boolean isFreeText = annotation instanceof FreeTextAnnotation2;
        if (isFreeText) {
            // The stored text rotation is the page rotation minus the XML rotation; for page
            // rotation 90 and rotation="0" it is 90.
            String attribute11 = element.getAttribute("rotation");
            int parseInt2 = CloseablesKt.isNotEmpty(attribute11) ? Integer.parseInt(attribute11) : 0;
            int pageRotate = this.pdf.getPageRotate(parseInt);
            this.pdf.updateAnnotationTextRotation(annotation, pageRotate - parseInt2);
        }
        // rect holds four comma-separated numbers; the PDF is updated only when at least one
        // differs from the current rect.
        String attribute12 = element.getAttribute("rect");
        if (CloseablesKt.isNotEmpty(attribute12)) {
            String[] split = attribute12.split(",");
            double[] dArr = new double[4];
            dArr[0] = Double.parseDouble(split[0]);
            dArr[1] = Double.parseDouble(split[1]);
            dArr[2] = Double.parseDouble(split[2]);
            dArr[3] = Double.parseDouble(split[3]);
            double[] rect = annotation.rect;
            if (rect[0] != dArr[0] || rect[1] != dArr[1] || rect[2] != dArr[2] || rect[3] != dArr[3]) {
                annotation.rect = dArr;
                this.pdf.updateAnnotationRect(annotation);
            }
        }
        // Missing subject, contents and title are read as empty strings, so a missing XML value
        // clears an existing one.
        String str = element.getAttribute("subject");
        if (CloseablesKt.isNullOrEmpty(str)) {
            str = "";
        }
        if (!str.equals(annotation.subject)) {
            annotation.subject = str;
            this.pdf.updateAnnotationSubject(annotation);
        }
        // For rich text, blank text nodes count as line breaks except in free text.
        boolean z3 = !isFreeText;
        Element childElement2 = XmlUtil.getChildElement(element, "contents");
        String str2 = null;
        if (childElement2 != null) {
            str2 = XmlUtil.getElementText(childElement2);
        } else {
            Element childElement3 = XmlUtil.getChildElement(element, "contents-richtext");
            if (childElement3 != null) {
                str2 = extractText(childElement3, z3);
            }
        }
        if (CloseablesKt.isNullOrEmpty(str2)) {
            str2 = "";
        }
        if (!str2.equals(annotation.contents)) {
            annotation.setContents(str2);
            this.pdf.updateAnnotationContents(annotation);
        }
        String title = element.getAttribute("title");
        if (CloseablesKt.isNullOrEmpty(title)) {
            title = "";
        }
        if (!title.equals(annotation.author)) {
            annotation.author = title;
            this.pdf.updateAnnotationAuthor(annotation);
        }
        String attribute13 = element.getAttribute("opacity");
        // Opacity from 0 to 1 is scaled to an alpha from 0 to 255; "0.5" gives 127 and a missing
        // value gives 255.
        int parseDouble = (int) ((CloseablesKt.isNotEmpty(attribute13) ? Double.parseDouble(attribute13) : 1.0d) * 255.0d);
        String attribute14 = element.getAttribute("color");
        String defaultStyle = XmlUtil.getChildText(element, "defaultstyle");
        if (defaultStyle == null) {
            defaultStyle = "";
        }
        // Each child of user-properties becomes a user data entry keyed by its tag name. Existing
        // user data is cleared first when present, so the XML set replaces it.
        Element childElement = XmlUtil.getChildElement(element, "user-properties");
        if (childElement != null) {
            Element[] childElements = XmlUtil.getChildElements(childElement, (String) null);
            if (CloseablesKt.isNotEmpty(childElements)) {
                HashMap userData = annotation.userData;
                if (userData != null) {
                    if (userData == null) {
                        annotation.userData = new HashMap();
                    }
                    annotation.userData.clear();
                }
                for (Element element2 : childElements) {
                    String tagName2 = element2.getTagName();
                    String attribute15 = element2.getAttribute("type");
                    String textContent = element2.getTextContent();
                    Object value = textContent;
                    // A value typed "int" is stored as an Integer; values of any other type, and
                    // empty values, are kept as text.
                    if (!CloseablesKt.isNullOrEmpty(attribute15) && !CloseablesKt.isNullOrEmpty(textContent) && !attribute15.equals("string")) {
                        if (attribute15.equals("int")) {
                            value = Integer.valueOf(Integer.parseInt(textContent));
                        } else {
                            attribute15.equals("image");
                        }
                    }
                    if (value != null) {
                        annotation.setUserData(value, tagName2);
                    }
                }
                if (annotation.userData != null) {
                    this.pdf.updateAnnotationUserData(annotation);
                }
            }
        }
        String childText5 = XmlUtil.getChildText(element, "defaultappearance");
        if (isFreeText) {
            // The default style is a CSS-like list such as "color:#FF0000;text-align:center". Only
            // color, text-align, font-style, font-weight and text-decoration are read, and later
            // entries win.
            String[] split2 = defaultStyle.split(";");
            String fontStyle = "normal";
            String textDecoration = "";
            String textAlign = "left";
            int textColor = -1;
            String fontWeight = "normal";
            for (int i5 = 0; i5 < split2.length; i5++) {
                String str8 = split2[i5].trim();
                if (str8.startsWith("color")) {
                    String[] split3 = str8.split(":");
                    if (split3.length > 1) {
                        // Takes the first six-character hex code after a hash, for example
                        // "#FF0000" gives 0xFF0000; without one, black ("000000") is used. With no
                        // color entry at all, textColor stays -1.
                        String findFirst = RegexUtil.findFirst(split3[1].trim(), "#([\\w]{6})", 1);
                        if (CloseablesKt.isNullOrEmpty(findFirst)) {
                            findFirst = "000000";
                        }
                        textColor = Integer.parseInt(findFirst, 16);
                    }
                } else if (str8.startsWith("text-align")) {
                    String[] split4 = str8.split(":");
                    if (split4.length > 1) {
                        textAlign = split4[1].trim();
                    }
                } else if (str8.startsWith("font-style")) {
                    String[] split5 = str8.split(":");
                    if (split5.length > 1) {
                        fontStyle = split5[1].trim();
                    }
                } else if (str8.startsWith("font-weight")) {
                    String[] split6 = str8.split(":");
                    if (split6.length > 1) {
                        fontWeight = split6[1].trim();
                    }
                } else if (str8.startsWith("text-decoration")) {
                    String[] split7 = str8.split(":");
                    if (split7.length > 1) {
                        textDecoration = split7[1].trim();
                    }
                }
            }
            int i7 = 0;
            try {
                // The stroke color comes from an "r g b rg" operator in the default appearance
                // with components from 0 to 1. For example, "1 0 0 rg" gives 255 << 16 = 0xFF0000.
                // If no match is found or it fails to parse, black (0) is used.
                String[] split11 = RegexUtil.findFirst(childText5, "([\\d\\.]+[\\s]{1}[\\d\\.]+[\\s]{1}[\\d\\.]+)[\\s]{1}rg", 1).split(" ");
                i7 = (((int) (Double.parseDouble(split11[0]) * 255.0d)) << 16) | (((int) (Double.parseDouble(split11[1]) * 255.0d)) << 8) | ((int) (Double.parseDouble(split11[2]) * 255.0d));
            } catch (Exception e5) {
                m0.o(e5.getMessage(), e5);
                i7 = 0;
            }
            annotation.setStrokeColor(GeometryUtils.withAlpha(i7, parseDouble));
            // For free text, the color attribute is the fill color rather than the stroke; without
            // it, the configured figure fill is used and hasInnerColor is false.
            if (annotation.hasInterior()) {
                int i8;
                if (CloseablesKt.isNotEmpty(attribute14)) {
                    i8 = Integer.parseInt(attribute14.replace("#", ""), 16);
                    annotation.hasInnerColor = true;
                } else {
                    annotation.hasInnerColor = false;
                    i8 = LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER;
                }
                annotation.setFillColor(GeometryUtils.withAlpha(i8, parseDouble));
            }
            FreeTextAnnotation2 freeTextAnnotation2 = (FreeTextAnnotation2) annotation;
            freeTextAnnotation2.setColor5(GeometryUtils.withAlpha(textColor, parseDouble));
            if (freeTextAnnotation2.fontStyle.compareTo(fontStyle) != 0) {
                freeTextAnnotation2.fontStyle = fontStyle;
                this.pdf.updateFontStyle(freeTextAnnotation2, fontStyle);
            }
            if (freeTextAnnotation2.fontWeight.compareTo(fontWeight) != 0) {
                freeTextAnnotation2.fontWeight = fontWeight;
                this.pdf.updateFontWeight(freeTextAnnotation2, fontWeight);
            }
            if (freeTextAnnotation2.textDecoration.compareTo(textDecoration) != 0) {
                freeTextAnnotation2.textDecoration = textDecoration;
                this.pdf.updateTextDecoration(freeTextAnnotation2, textDecoration);
            }
            float fontSize;
            try {
                // The font size is the number before the Tf operator, for example "Helv 14 Tf"
                // gives 14; if parsing fails the size falls back to 12.
                fontSize = Float.parseFloat(RegexUtil.findFirst(childText5, "([\\d\\.]+)[\\s]{1}Tf", 1));
            } catch (Exception e6) {
                m0.o(e6.getMessage(), e6);
                fontSize = 12.0f;
            }
            if (freeTextAnnotation2.fontSize != fontSize) {
                freeTextAnnotation2.setFontSize(fontSize);
                this.pdf.updateFreeTextAnnotationFontSize(freeTextAnnotation2);
            }
            int i9;
            // Alignment codes: center 1, right 2, justify 3; left and any other value give 0.
            if (textAlign.compareTo("center") == 0) {
                i9 = 1;
            } else if (textAlign.compareTo("right") == 0) {
                i9 = 2;
            } else if (textAlign.compareTo("justify") == 0) {
                i9 = 3;
            } else {
                textAlign.compareTo("left");
                i9 = 0;
            }
            if (freeTextAnnotation2.alignment != i9) {
                freeTextAnnotation2.alignment = i9;
                this.pdf.updateTextQuadding(freeTextAnnotation2, i9);
            }
        } else if (!z) {
            if (CloseablesKt.isNullOrEmpty(attribute14)) {
                annotation.setStrokeColor(0);
            } else {
                annotation.setStrokeColor(GeometryUtils.withAlpha(Integer.parseInt(attribute14.replace("#", ""), 16), parseDouble));
            }
            if (annotation.hasInterior()) {
                String attribute16 = element.getAttribute("interior-color");
                int i10;
                if (CloseablesKt.isNotEmpty(attribute16)) {
                    i10 = Integer.parseInt(attribute16.replace("#", ""), 16);
                    annotation.hasInnerColor = true;
                } else {
                    annotation.hasInnerColor = false;
                    i10 = LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER;
                }
                annotation.setFillColor(GeometryUtils.withAlpha(i10, parseDouble));
            }
        }
        // Replies take no colors from the XML, so their color and fill are not written.
        if (!z) {
            this.pdf.updateAnnotationColorAndTransparency(annotation);
            this.pdf.updateAnnotationInnerColor(annotation);
        }
        if (isFreeText) {
            FreeTextAnnotation2 freeTextAnnotation22 = (FreeTextAnnotation2) annotation;
            float fontSize2 = 12.0f;
            try {
                fontSize2 = Float.parseFloat(RegexUtil.findFirst(childText5, "([\\d\\.]+)[\\s]{1}Tf", 1));
            } catch (Exception e7) {
            }
            if (fontSize2 != freeTextAnnotation22.fontSize) {
                freeTextAnnotation22.setFontSize(fontSize2);
                this.pdf.updateFreeTextAnnotationFontSize(freeTextAnnotation22);
            }
        }
        // Border width defaults to 1 when absent; the PDF border is written once if the width or
        // dash array changed.
        if (annotation.hasBorder()) {
            Boolean bool = Boolean.FALSE;
            String attribute17 = element.getAttribute("width");
            float f3;
            if (CloseablesKt.isNotEmpty(attribute17)) {
                f3 = Float.parseFloat(attribute17);
            } else {
                f3 = 1.0f;
            }
            if (f3 != annotation.borderWidth) {
                annotation.setStrokeWidth(f3);
                bool = Boolean.TRUE;
            }
            if (CloseablesKt.isNotEmpty(element.getAttribute("dashes"))) {
                String[] split12 = element.getAttribute("dashes").split(",");
                double[] dArr2 = new double[split12.length];
                for (int i11 = 0; i11 < split12.length; i11++) {
                    dArr2[i11] = new Double(split12[i11]).doubleValue();
                }
                annotation.setDashArray(dArr2);
                bool = Boolean.TRUE;
            }
            if (bool.booleanValue()) {
                this.pdf.updateAnnotationBorder(annotation);
            }
            // With the cloudy effect enabled and supported, style="cloudy" selects effect 6 and
            // any other style selects 1; intensity is copied only when it parses as a number.
            if (LibConfiguration.USE_ANNOTATION_EFFCET_CLOUDY && annotation.supportsCloudy()) {
                annotation.setBorderEffect("cloudy".equals(element.getAttribute("style")) ? 6 : 1);
                if (annotation.hasIntensity()) {
                    String attribute18 = element.getAttribute("intensity");
                    if (CloseablesKt.isNotEmpty(attribute18)) {
                        try {
                            double parseDouble2 = Double.parseDouble(attribute18);
                            if (LibConfiguration.USE_ANNOTATION_EFFCET_CLOUDY) {
                                annotation.intensity = parseDouble2;
                            }
                        } catch (Exception e8) {
                        }
                    }
                }
            } else {
                annotation.supportsCloudy();
            }
        }
        if (annotation instanceof LineAnnotation) {
            LineAnnotation lineAnnotation = (LineAnnotation) annotation;
            // Head and tail styles must be None, OpenArrow, Square or Circle (case-insensitive);
            // anything else becomes None.
            String attribute19 = element.getAttribute("head");
            if (CloseablesKt.isNullOrEmpty(attribute19) || !CloseablesKt.isOneOf(attribute19, new String[]{"None", "OpenArrow", "Square", "Circle"}, true)) {
                attribute19 = "None";
            }
            String attribute20 = element.getAttribute("tail");
            String str17 = "None";
            if (!CloseablesKt.isNullOrEmpty(attribute20) && CloseablesKt.isOneOf(attribute20, new String[]{"None", "OpenArrow", "Square", "Circle"}, true)) {
                str17 = attribute20;
            }
            if (!lineAnnotation.headStyle.equals(attribute19) || !lineAnnotation.tailStyle.equals(str17)) {
                lineAnnotation.headStyle = attribute19;
                lineAnnotation.tailStyle = str17;
                this.pdf.updateLineAnnotationHead(lineAnnotation);
            }
            // start and end must each hold "x,y"; the four numbers replace the line's points only
            // if they differ or the line has no points yet.
            String[] split13 = element.getAttribute("start").split(",");
            String[] split14 = element.getAttribute("end").split(",");
            double[] dArr3 = {Double.parseDouble(split13[0]), Double.parseDouble(split13[1]), Double.parseDouble(split14[0]), Double.parseDouble(split14[1])};
            double[] pdfPoints = lineAnnotation.getPdfPoints();
            if (pdfPoints == null || pdfPoints[0] != dArr3[0] || pdfPoints[1] != dArr3[1] || pdfPoints[2] != dArr3[2] || pdfPoints[3] != dArr3[3]) {
                lineAnnotation.setPoints(dArr3);
                this.pdf.updateLineAnnotationTransformAdj(lineAnnotation);
            }
        } else if (annotation instanceof InkAnnotation) {
            InkAnnotation inkAnnotation = (InkAnnotation) annotation;
            // Each gesture becomes one stroke; the strokes are thinned with the import thresholds
            // before being written.
            Element[] childElements2 = XmlUtil.getChildElements(XmlUtil.getChildElement(element, "inklist"), "gesture");
            if (childElements2 != null && childElements2.length > 0) {
                ArrayList<double[]> arrayList = new ArrayList<>();
                int length2 = childElements2.length;
                for (int i12 = 0; i12 < length2; i12++) {
                    String[] split15 = XmlUtil.getElementText(childElements2[i12]).split("[,;]{1}");
                    double[] dArr4 = new double[split15.length];
                    for (int i13 = 0; i13 < split15.length; i13++) {
                        dArr4[i13] = Double.parseDouble(split15[i13]);
                    }
                    arrayList.add(dArr4);
                }
                optimizePointLists(arrayList, LibConfiguration.ANNOTATION_IMPORT_EXPORT_FREEHAND_OPTIMIZE_DISTANCE, LibConfiguration.ANNOTATION_IMPORT_EXPORT_FREEHAND_OPTIMIZE_ANGLE);
                this.pdf.updateInkAnnotationPoints(inkAnnotation, arrayList);
            }
        } else if (annotation instanceof MarkupAnnotation) {
            MarkupAnnotation markupAnnotation = (MarkupAnnotation) annotation;
            // coords is a flat comma-separated list of quad point numbers written as-is to the
            // markup.
            String[] split16 = element.getAttribute("coords").split(",");
            double[] dArr5 = new double[split16.length];
            for (int i14 = 0; i14 < split16.length; i14++) {
                dArr5[i14] = Double.parseDouble(split16[i14]);
            }
            this.pdf.updateTextMarkupAnnotationPoints(markupAnnotation, dArr5);
        } else if (annotation instanceof NoteAnnotation) {
            NoteAnnotation noteAnnotation = (NoteAnnotation) annotation;
            // The icon must be one of NoteAnnotation.ICON_NAMES (case-insensitive); otherwise the
            // first name is used.
            String attribute22 = element.getAttribute("icon");
            if (CloseablesKt.isNullOrEmpty(attribute22) || !CloseablesKt.isOneOf(attribute22, NoteAnnotation.ICON_NAMES, true)) {
                attribute22 = NoteAnnotation.ICON_NAMES[0];
            }
            if (!noteAnnotation.iconName.equals(attribute22)) {
                noteAnnotation.iconName = attribute22;
                this.pdf.updateTextAnnotationName(noteAnnotation);
            }
        } else if (annotation instanceof PolygonAnnotation) {
            PolygonAnnotation polygonAnnotation = (PolygonAnnotation) annotation;
            // Each vertices element becomes one point list, read the same way as ink gestures.
            Element[] childElements3 = XmlUtil.getChildElements(element, "vertices");
            ArrayList<double[]> arrayList2 = new ArrayList<>();
            int length3 = childElements3.length;
            for (int i15 = 0; i15 < length3; i15++) {
                String[] split17 = XmlUtil.getElementText(childElements3[i15]).split("[,;]{1}");
                double[] dArr6 = new double[split17.length];
                for (int i16 = 0; i16 < split17.length; i16++) {
                    dArr6[i16] = Double.parseDouble(split17[i16]);
                }
                arrayList2.add(dArr6);
            }
            this.pdf.updatePolygonAnnotationPoints(polygonAnnotation, arrayList2);
        }
        // Dates are written only when present and different; a missing date leaves the current
        // one.
        String creationDate = element.getAttribute("creationdate");
        if (CloseablesKt.isNotEmpty(creationDate) && !creationDate.equals(annotation.creationDate)) {
            annotation.creationDate = creationDate;
            this.pdf.updateAnnotationCreationDate(annotation);
        }
        String attribute23 = element.getAttribute("date");
        if (CloseablesKt.isNotEmpty(attribute23) && !attribute23.equals(annotation.modifiedDate)) {
            annotation.modifiedDate = attribute23;
            this.pdf.updateAnnotationModifiedDate(annotation);
        }
        return annotation;
    }

    /**
     * Cache-only lookup by name; like findAnnotation, it does not load an uncached page. str must
     * not be null.
     */
    public final Annotation findAnnotationByName(int i, String str) {
        List<Annotation> pageAnnotations = getPageAnnotations(i);
        if (CloseablesKt.isNotEmpty(pageAnnotations)) {
            Iterator<Annotation> it = pageAnnotations.iterator();
            while (it.hasNext()) {
                Annotation next = it.next();
                if (next.page == i && str.equals(next.name)) {
                    return next;
                }
            }
        }
        return null;
    }

    /**
     * The notify methods below pass the event to each registered listener in registration order;
     * every registered entry must be a PageChangeListener.
     */
    public final void notifyPropertiesChanged(d annotationEvent) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((PageChangeListener) it.next()).onPageHidden(annotationEvent);
        }
    }

    /**
     * Called by the add and create paths after a successful write when their notify flag is set.
     */
    public final void notifyAdded(d annotationEvent) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((PageChangeListener) it.next()).onPageRemoved(annotationEvent);
        }
    }

    public final void notifyDisplayChanged(d annotationEvent) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((PageChangeListener) it.next()).onPageLoaded(annotationEvent);
        }
    }

    /**
     * Passes a ModifiedCallback describing a change (old bounds, old paths or contents) to each
     * listener.
     */
    public final void notifyModified(ModifiedCallback modifiedCallback) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((PageChangeListener) it.next()).setModifiedCallback(modifiedCallback);
        }
    }

    public final void notifyMoved(d annotationEvent) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((PageChangeListener) it.next()).onPageMoved(annotationEvent);
        }
    }

    /**
     * Asks for confirmation and, on OK, removes the annotation through removeAnnotation; Cancel
     * has no handler and only dismisses the dialog.
     */
    public final void showDeleteConfirm(Context context, final Annotation annotation) {
        new AlertDialog.Builder(context).setMessage("Would you delete this annotation?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                AnnotationManager.this.removeAnnotation(annotation);
            }
        }).setNegativeButton("Cancel", (DialogInterface.OnClickListener) null).show();
    }

    public final void showReplyDialog(final Context context, final Annotation annotation, final Runnable runnable) {
        // Padding is 5 dp converted to pixels.
        int dip2pixel = (int) LibConfiguration.dip2pixel(5.0f);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        linearLayout.setPadding(dip2pixel, dip2pixel, dip2pixel, dip2pixel);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        final EditText editText = new EditText(context);
        editText.setHint("Author");
        // The author field starts with the configured author and cannot be edited when
        // collaboration is on.
        editText.setText(LibConfiguration.ANNOTATION_AUTHOR);
        editText.setSingleLine(true);
        if (LibConfiguration.USE_COLLABORATION) {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
        }
        linearLayout.addView(editText, layoutParams);
        final EditText editText2 = new EditText(context);
        editText2.setHint("Please input contents");
        linearLayout.addView(editText2, layoutParams);
        if (SystemUtil.needWhiteBackgroundForTheme(context)) {
            linearLayout.setBackgroundColor(-1);
        }
        new AlertDialog.Builder(context).setTitle("Reply").setView(linearLayout).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                // Hides the keyboard from whichever field has focus before the dialog closes.
                SystemUtil.hideSoftInput(editText.hasFocus() ? editText : editText2, null);
                String editable = editText.getText().toString();
                // An emptied author falls back to the configured author, and empty contents are
                // stored as "None".
                if (CloseablesKt.isNullOrEmpty(editable)) {
                    editable = LibConfiguration.ANNOTATION_AUTHOR;
                }
                String editable2 = editText2.getText().toString();
                String str = editable2;
                if (CloseablesKt.isNullOrEmpty(editable2)) {
                    str = "None";
                }
                // Passing the context makes createReply store the author as the new default; the
                // runnable runs only when the reply was added.
                if (AnnotationManager.this.createReply(annotation.page, annotation.refNum, context, editable, str) != null) {
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        }).show();
        editText2.requestFocus();
    }

    /**
     * Offers Reply, plus Delete when the reply has no replies of its own, so a reply that others
     * answer cannot be deleted from here.
     */
    public final void showReplyMenu(final Context context, final ReplyAnnotation replyAnnotation, final Runnable runnable) {
        final ArrayList arrayList = new ArrayList();
        arrayList.add("Reply");
        if (!CloseablesKt.isNotEmpty(replyAnnotation.replies)) {
            arrayList.add("Delete");
        }
        new AlertDialog.Builder(context).setItems((CharSequence[]) arrayList.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                String str = (String) arrayList.get(i);
                if (str.equals("Reply")) {
                    AnnotationManager.this.showReplyDialog(context, replyAnnotation, runnable);
                } else if (str.equals("Delete")) {
                    // Deletion goes to the PDF directly, without the cache update or listener
                    // notice that removeAnnotation performs; the runnable lets the caller refresh.
                    AnnotationManager.this.pdf.removeAnnotation(replyAnnotation);
                    if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
                        AnnotationManager.this.pdf.save();
                    }
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        }).show();
    }

    /**
     * Case-insensitive substring match against subject, author or contents; "ali" matches the
     * author "Alice". Detail that was not loaded is loaded just for the check and released
     * afterwards.
     */
    public final boolean matchesText(Annotation annotation, String str) {
        boolean z = true;
        boolean z2 = !annotation.isDetailLoaded();
        if (z2) {
            loadAnnotationDetail(annotation);
        }
        String lowerCase = str.toLowerCase();
        if ((annotation.subject == null || annotation.subject.toLowerCase().indexOf(lowerCase) <= -1) && ((annotation.author == null || annotation.author.toLowerCase().indexOf(lowerCase) <= -1) && (annotation.contents == null || annotation.contents.toLowerCase().indexOf(lowerCase) <= -1))) {
            z = false;
        }
        if (z2) {
            this.pdf.releaseAnnotationDetail(annotation);
        }
        return z;
    }

    /**
     * Filled rectangles on a cached page; the class match in searchAnnotations is exact, so
     * subclasses of RectangleAnnotation are not returned.
     */
    public final ArrayList<Annotation> getLockedFigures(int i) {
        ArrayList<Annotation> arrayList = new ArrayList<>();
        ArrayList arrayList2 = new ArrayList();
        arrayList2.add(RectangleAnnotation.class);
        ArrayList<Annotation> searchAnnotations = searchAnnotations(i, (String) null, arrayList2);
        if (CloseablesKt.isNotEmpty(searchAnnotations)) {
            Iterator<Annotation> it = searchAnnotations.iterator();
            while (it.hasNext()) {
                Annotation next = it.next();
                if ((next instanceof RectangleAnnotation) && ((RectangleAnnotation) next).fillEnabled) {
                    arrayList.add(next);
                }
            }
        }
        return arrayList;
    }

    /**
     * Like findAnnotation but without the page check on each entry, and synchronized on this
     * manager.
     */
    public final synchronized Annotation getAnnotation(int i, int i2) {
        List<Annotation> pageAnnotations = getPageAnnotations(i);
        if (CloseablesKt.isNotEmpty(pageAnnotations)) {
            for (Annotation annotation : pageAnnotations) {
                if (annotation.refNum == i2) {
                    return annotation;
                }
            }
        }
        return null;
    }

    /**
     * Returns the cached index's own list, not a copy, or null when the page has no index; callers
     * that iterate while others change the cache should copy it first, as searchAnnotations does.
     */
    public final ArrayList<Annotation> getPageAnnotations(int i) {
        synchronized (this.pageCache) {
            AnnotationIndex annotationIndex = this.pageCache.get(i);
            return annotationIndex == null ? null : annotationIndex.all;
        }
    }

    public final InkAnnotation getPendingInk() {
        return this.pendingInk != null ? this.pendingInk : null;
    }

    public final boolean hasSelection() {
        return this.selectedAnnotation != null;
    }

    /** Whether the annotation is the one being edited (the selection). */
    public final boolean isEditing(Annotation annotation) {
        return annotation != null && annotation == this.selectedAnnotation;
    }

    /**
     * Editable means an AnnotationBase that isRestricted does not reject.
     */
    public final boolean isEditable(Annotation annotation) {
        return (annotation instanceof AnnotationBase) && !isRestricted((AnnotationBase) annotation);
    }

    /**
     * A page counts as cached only when its index was loaded with every mask (markup, shape, text
     * and other); an index built for fewer kinds is treated as not cached. A changed document
     * state uid empties the whole cache first, so the answer is then false.
     */
    public final boolean isPageCached(int i) {
        if (this.pdf == null || this.pdf.getUnsafeUidForCurrentStateCaching() == null || this.pageCache == null) {
            return false;
        }
        if (!this.pdf.getUnsafeUidForCurrentStateCaching().equals(this.cacheUid)) {
            synchronized (this.pageCache) {
                this.pageCache.clear();
            }
            this.cacheUid = this.pdf.getUnsafeUidForCurrentStateCaching();
        }
        AnnotationIndex annotationIndex = this.pageCache.get(i);
        return annotationIndex != null
                && d0_2.f(annotationIndex.filter, AnnotationIndex.MARKUP_MASK)
                && d0_2.f(annotationIndex.filter, AnnotationIndex.SHAPE_MASK)
                && d0_2.f(annotationIndex.filter, AnnotationIndex.TEXT_MASK)
                && d0_2.f(annotationIndex.filter, AnnotationIndex.OTHER_MASK);
    }

    /**
     * With no filter set, no annotation counts as restricted; with a filter, the ones it accepts
     * are restricted. Any exception also counts as restricted.
     */
    public final boolean isRestricted(AnnotationBase annotationBase) {
        try {
            // For that PDF kind, unsupported annotations and stickers are always restricted, and
            // form field states are restricted in every case.
            if (this.pdf.isEdupdf() && (annotationBase.isUnsupported() || (annotationBase instanceof StickerAnnotation))) {
                return true;
            }
            if (annotationBase instanceof FieldState) {
                return true;
            }
            AnnotationFilter annotationFilter = this.filter;
            return annotationFilter != null && annotationFilter.accept(annotationBase);
        } catch (Exception e) {
            m0.o(e.getMessage(), e);
            return true;
        }
    }

    public final void loadAnnotationDetail(Annotation annotation) {
        this.pdf.lookupAnnotationDetail(annotation);
    }

    /**
     * Loads a page's index from the PDF for the given mask unless one is cached, and reports
     * whether it has any annotations. An existing index is reused whatever mask it was built with.
     * Listeners get onRefresh only when z is true and the page has annotations.
     */
    public final boolean loadPageAnnotations(int i, int i2, boolean z) {
        synchronized (this.pageCache) {
            if (this.pdf.getUnsafeUidForCurrentStateCaching() != null && !this.pdf.getUnsafeUidForCurrentStateCaching().equals(this.cacheUid)) {
                this.pageCache.clear();
                this.cacheUid = this.pdf.getUnsafeUidForCurrentStateCaching();
            }
            AnnotationIndex annotationIndex = this.pageCache.get(i);
            if (annotationIndex == null) {
                annotationIndex = this.pdf.getPageAnnotations(i, i2);
                this.pageCache.put(i, annotationIndex);
            }
            if (CloseablesKt.isNotEmpty(annotationIndex.all)) {
                if (z) {
                    Iterator it = this.listeners.iterator();
                    while (it.hasNext()) {
                        ((PageChangeListener) it.next()).onRefresh();
                    }
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Loads with ALL_MASK so the page counts as cached afterwards.
     */
    public final boolean ensurePageLoaded(int i, boolean z) {
        return loadPageAnnotations(i, AnnotationIndex.ALL_MASK, z);
    }

    /**
     * Imports the queued XML elements for page i and, in double page view, its facing page; a
     * thread is started only when at least one of those pages has elements queued.
     */
    public final void loadPendingAnnotationsAsync(int i, boolean z) {
        final ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(Integer.valueOf(i));
        if (this.pdf.getMultiplConfigurationService().isDoublePageView()) {
            arrayList.add(Integer.valueOf(this.pdf.getOtherPageInDoublePageView(i)));
        }
        boolean z2 = false;
        Iterator<Integer> it = arrayList.iterator();
        while (it.hasNext()) {
            if (this.pendingElementsByPage.containsKey(it.next())) {
                z2 = true;
                break;
            }
        }
        if (z2) {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    AnnotationManager manager = AnnotationManager.this;
                    synchronized (manager.pendingElementsByPage) {
                        // Runs only if the user is still on one of those pages, so queued elements
                        // for pages left behind stay queued for a later call.
                        if (arrayList.contains(manager.pdf.getPage())) {
                            manager.loading = true;
                            ArrayList<Element> takePendingElements = manager.takePendingElements(arrayList);
                            if (CloseablesKt.isNotEmpty(takePendingElements)) {
                                ArrayList<Annotation> imported = new ArrayList<>();
                                // Immediate saving is switched off for the loop so many elements
                                // cost one save at the end; an element that throws is passed to
                                // m0.o and the rest still import.
                                synchronized (manager.lock) {
                                boolean z4 = LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY;
                                LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = false;
                                for (Element element : takePendingElements) {
                                    try {
                                        Annotation annotation = manager.createAnnotationFromXml(element);
                                        if (annotation != null) {
                                            imported.add(annotation);
                                        }
                                    } catch (Exception e) {
                                        m0.o(e.getMessage(), e);
                                    }
                                }
                                LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = z4;
                                }
                                // The imported pages' queues are cleared after the attempt,
                                // including elements that failed.
                                if (!arrayList.isEmpty()) {
                                    Iterator<Integer> it3 = arrayList.iterator();
                                    while (it3.hasNext()) {
                                        int intValue = it3.next().intValue();
                                        if (manager.pendingElementsByPage.containsKey(intValue)) {
                                            manager.pendingElementsByPage.remove(Integer.valueOf(intValue));
                                        }
                                    }
                                }
                                // If the view moved to another page during the import, listeners
                                // are not told; only detail-loaded stamps get their editability
                                // refreshed.
                                if (!arrayList.contains(manager.pdf.getPage())) {
                                    if (CloseablesKt.isNotEmpty(imported)) {
                                        for (Annotation annotation2 : imported) {
                                            if (annotation2.isDetailLoaded() && (annotation2 instanceof StampAnnotation)) {
                                                PDF pdf = manager.pdf;
                                                pdf.annotSetEditable(annotation2, pdf.getAnnotationService().isEditable(annotation2));
                                            }
                                        }
                                    }
                                } else {
                                    // Otherwise listeners get onImported with the imported
                                    // annotations as list b, and the document is saved once if
                                    // immediate saving is on.
                                    d annotationEvent = new d();
                                    annotationEvent.b = imported;
                                    Iterator it4 = manager.listeners.iterator();
                                    while (it4.hasNext()) {
                                        ((PageChangeListener) it4.next()).onImported(annotationEvent);
                                    }
                                    if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
                                        manager.pdf.save();
                                    }
                                }
                            }
                            manager.loading = false;
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    public final void onClose(PdfStatusEvent pdfStatusEvent) {
    }

    @Override
    public final void onMemoryLack(PdfStatusEvent pdfStatusEvent) {
    }

    @Override
    public final void onOpen(PdfStatusEvent pdfStatusEvent) {
        // A newly opened document with another state uid empties the cache; the dirty list is
        // reset on every open.
        if (!this.pdf.getUnsafeUidForCurrentStateCaching().equals(this.cacheUid)) {
            synchronized (this.pageCache) {
                this.pageCache.clear();
            }
            this.cacheUid = this.pdf.getUnsafeUidForCurrentStateCaching();
        }
        this.dirtyAnnotations.clear();
    }

    @Override
    public final void onPDFReady(PdfStatusEvent pdfStatusEvent) {
    }

    @Override
    public final void onStatusChanged(PdfStatusEvent pdfStatusEvent) {
    }

    @Override
    public final void onStatusChanging(PdfStatusEvent pdfStatusEvent) {
        // The selection is dropped while the document state is changing, so no annotation stays
        // selected across the change.
        if (pdfStatusEvent.changing && hasSelection()) {
            clearSelection();
        }
    }

    /**
     * Loads the page's annotations once, without listener notice.
     */
    public final void preparePage(int i) {
        if (isPageCached(i)) {
            return;
        }
        ensurePageLoaded(i, false);
    }

    /**
     * Applies a new filter to the cached pages only: annotations in each index's others list whose
     * detail is loaded get their editability rewritten, and all of those are reported to listeners
     * together.
     */
    public final void setFilter(AnnotationFilter annotationFilter) {
        this.filter = annotationFilter;
        ArrayList arrayList = new ArrayList();
        int pageCount = this.pdf.getPageCount();
        for (int i = 1; i <= pageCount; i++) {
            AnnotationIndex annotationIndex;
            synchronized (this.pageCache) {
                annotationIndex = this.pageCache.get(i);
            }
            if (annotationIndex != null) {
                ArrayList arrayList2 = annotationIndex.others;
                if (CloseablesKt.isNotEmpty(arrayList2)) {
                    Iterator it = arrayList2.iterator();
                    while (it.hasNext()) {
                        Annotation annotation = (Annotation) it.next();
                        if (annotation.isDetailLoaded()) {
                            this.pdf.annotSetEditable(annotation, isEditable(annotation));
                        }
                    }
                    arrayList.addAll(arrayList2);
                }
            }
        }
        if (CloseablesKt.isNotEmpty(arrayList)) {
            d annotationEvent = new d();
            annotationEvent.b = arrayList;
            notifyPropertiesChanged(annotationEvent);
        }
    }

    /**
     * Setting the same annotation again does nothing. Detail is loaded before listeners hear of
     * the new selection.
     */
    public final void setSelectedAnnotation(Annotation annotation) {
        if (this.selectedAnnotation == annotation) {
            return;
        }
        if (annotation != null && !annotation.detailLoaded) {
            loadAnnotationDetail(annotation);
        }
        d annotationEvent = new d();
        // The event carries the old selection in c and the new one in a; onReset runs while the
        // old selection is still held, and the second round runs after the switch.
        annotationEvent.c = this.selectedAnnotation;
        annotationEvent.a = annotation;
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((PageChangeListener) it.next()).onReset();
        }
        this.selectedAnnotation = annotation;
        Iterator it2 = this.listeners.iterator();
        while (it2.hasNext()) {
            ((PageChangeListener) it2.next()).onPageAdded(annotationEvent);
        }
    }

    /**
     * Filters a cached page by text and exact class; null text or list skips that filter. Returns
     * null when the page is not cached or empty, and iterates a copy so matchesText loading detail
     * cannot disturb the cache list. An exception ends the search with the matches found so far.
     */
    public final synchronized ArrayList<Annotation> searchAnnotations(int i, String str, List<Class<?>> list) {
        ArrayList<Annotation> pageAnnotations = getPageAnnotations(i);
        if (CloseablesKt.isNullOrEmpty(pageAnnotations)) {
            return null;
        }
        ArrayList<Annotation> arrayList2 = new ArrayList<>();
        try {
            for (Annotation next : new ArrayList<>(pageAnnotations)) {
                if (!CloseablesKt.isNullOrEmpty(str) && !matchesText(next, str)) {
                    continue;
                }
                if (list != null) {
                    boolean matched = false;
                    for (Class<?> type : list) {
                        if (type == next.getClass()) {
                            matched = true;
                            break;
                        }
                    }
                    if (!matched) {
                        continue;
                    }
                }
                arrayList2.add(next);
            }
        } catch (Exception e) {
        }
        return arrayList2;
    }

    /**
     * Joins the queued elements of the given pages in list order; the queues themselves are left
     * untouched.
     */
    public final ArrayList<Element> takePendingElements(ArrayList<Integer> list) {
        ArrayList<Element> arrayList = new ArrayList<>();
        if (!list.isEmpty()) {
            for (Integer num : list) {
                if (this.pendingElementsByPage.containsKey(num)) {
                    arrayList.addAll(this.pendingElementsByPage.get(num));
                }
            }
        }
        return arrayList;
    }

    /**
     * Queues an element under its page, the zero-based page attribute plus one (page="2" goes to
     * page 3); an element whose page is missing or not a number is ignored.
     */
    public final void addPendingElement(Element element) {
        String attribute = element.getAttribute("page");
        int i;
        if (attribute != null) {
            try {
                i = Integer.parseInt(attribute) + 1;
            } catch (Exception e) {
                i = -1;
            }
        } else {
            i = -1;
        }
        if (i > 0) {
            List<Element> list;
            if (!this.pendingElementsByPage.containsKey(i)) {
                list = new ArrayList<>();
                this.pendingElementsByPage.put(i, list);
            } else {
                list = this.pendingElementsByPage.get(i);
            }
            list.add(element);
        }
    }

    /**
     * Null annotations and pages without an index are ignored.
     */
    public final void uncacheAnnotation(Annotation annotation) {
        if (annotation == null) {
            return;
        }
        synchronized (this.pageCache) {
            AnnotationIndex annotationIndex = this.pageCache.get(annotation.page);
            if (annotationIndex != null) {
                synchronized (annotationIndex) {
                    annotationIndex.removeAnnotation(annotation);
                }
            }
        }
    }

    /**
     * Writes the instant no-display flag and tells listeners of both the display and the property
     * change.
     */
    public final void updateInstantFlag(Annotation annotation, boolean z) {
        this.pdf.updateAnnotationInstantNoDisplay(annotation, z);
        d annotationEvent = new d();
        annotationEvent.a = annotation;
        notifyDisplayChanged(annotationEvent);
        notifyPropertiesChanged(annotationEvent);
    }

    /**
     * Acts only on annotations whose toggle-poster boolean is set: z locks editing, z2 selects
     * appearance state "N1" instead of "N", and the appearance is re-selected only when the state
     * changes.
     */
    public final void updateToggleAppearance(Annotation annotation, boolean z, boolean z2) {
        if (this.pdf.getAnnotationBooleanValue(annotation, "EZPDF_SCREEN_TOGGLE_POSTER", false)) {
            if (z) {
                this.pdf.annotSetEditable(annotation, false);
            } else {
                this.pdf.annotSetEditable(annotation, true);
            }
            String str = z2 ? "N1" : "N";
            if (!str.equals(annotation.appearanceState)) {
                annotation.appearanceState = str;
                this.pdf.annotSelectAppearance(annotation, str, false);
            }
            d annotationEvent = new d();
            annotationEvent.a = annotation;
            notifyPropertiesChanged(annotationEvent);
        }
    }

    public final void updateTransform(Annotation annotation, boolean z) {
        if (this.pdf == null) {
            return;
        }
        // What the annotation had before the change is told to the listeners (for undo): an ink's
        // strokes, a polygon's vertices, else its rect.
        final ModifiedCallback modified = new ModifiedCallback();
        modified.annotation = annotation;
        if (annotation instanceof InkAnnotation && ((InkAnnotation) annotation).inkList != null) {
            modified.type = ModifiedCallback.ModifiedCallbackType.ANNOT_PATHS;
            modified.oldPaths = new ArrayList<double[]>();
            for (double[] stroke : ((InkAnnotation) annotation).inkList) modified.oldPaths.add(stroke.clone());
        } else if (annotation instanceof PolygonAnnotation && ((PolygonAnnotation) annotation).vertices != null) {
            modified.type = ModifiedCallback.ModifiedCallbackType.ANNOT_PATHS;
            modified.oldPaths = new ArrayList<double[]>();
            modified.oldPaths.add(((PolygonAnnotation) annotation).vertices.clone());
        } else {
            modified.type = ModifiedCallback.ModifiedCallbackType.ANNOT_BOUNDS;
            modified.oldBounds = annotation.rect == null ? null : annotation.rect.clone();
        }
        // The per-type write persists the pending transform; resetTransform then clears it so the
        // same move is not applied again.
        if (annotation instanceof InkAnnotation) {
            this.pdf.updateInkAnnotationTransformAdj((InkAnnotation) annotation);
        } else if (annotation instanceof LineAnnotation) {
            this.pdf.updateLineAnnotationTransformAdj((LineAnnotation) annotation);
        } else if (annotation instanceof MeasureAnnotation) {
            this.pdf.updateMeasureAnnotationTransformAdj((MeasureAnnotation) annotation);
        } else if (annotation instanceof PolygonAnnotation) {
            this.pdf.updatePolygonAnnotationTransformAdj((PolygonAnnotation) annotation);
        } else {
            this.pdf.updateAnnotationTransformAdj(annotation);
        }
        annotation.resetTransform();
        if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
            this.pdf.save();
        }
        if (z) {
            d annotationEvent = new d();
            annotationEvent.a = annotation;
            notifyDisplayChanged(annotationEvent);
            notifyPropertiesChanged(annotationEvent);
            notifyModified(modified);
        }
        // in double page view, an annotation dragged past the page edge moves to the other page
        if (LibConfiguration.USE_ANNOTATION_TRANSFORM_MOVE_PAGE && this.pdf.getMultiplConfigurationService().isDoublePageView()) {
            // A left-page annotation whose left edge passes the single page width moves to the
            // facing page. With a width of 600 and a left edge at 650, it moves right and offsetX
            // becomes -600, so it is written 600 units further left on the new page.
            boolean isLeftInDoublePageView = this.pdf.isLeftInDoublePageView(annotation.page);
            int singlePageWidth = this.pdf.getSinglePageWidth(annotation.page, 1.0f);
            int otherPageInDoublePageView = this.pdf.getOtherPageInDoublePageView(annotation.page);
            if (isLeftInDoublePageView && annotation.getBounds(1.0f).left > singlePageWidth && this.pdf.isValidPage(otherPageInDoublePageView)) {
                // Uncaching before the page change and caching after keeps the annotation in the
                // index of the page it now belongs to.
                uncacheAnnotation(annotation);
                if (annotation instanceof PagedAnnotation) {
                    annotation.page = otherPageInDoublePageView;
                } else {
                    this.pdf.updateAnnotationPage(annotation, otherPageInDoublePageView);
                }
                cacheAnnotation(annotation);
                d annotationEvent2 = new d();
                annotationEvent2.a = annotation;
                notifyDisplayChanged(annotationEvent2);
                annotation.offsetX = 0 - singlePageWidth;
                // Lines and measures keep explicit endpoints, which are shifted by the page width
                // as well; clearing the points makes them come from the new endpoints.
                if (annotation instanceof LineAnnotation) {
                    LineAnnotation lineAnnotation = (LineAnnotation) annotation;
                    PointF scaledStartPoint = lineAnnotation.getScaledStartPoint(1.0f);
                    PointF scaledEndPoint = lineAnnotation.getScaledEndPoint(1.0f);
                    PointF pointF = new PointF(scaledStartPoint.x - singlePageWidth, scaledStartPoint.y);
                    lineAnnotation.startPoint = new PointF(pointF.x / 1.0f, pointF.y / 1.0f);
                    PointF pointF2 = new PointF(scaledEndPoint.x - singlePageWidth, scaledEndPoint.y);
                    lineAnnotation.endPoint = new PointF(pointF2.x / 1.0f, pointF2.y / 1.0f);
                    lineAnnotation.setPoints(null);
                } else if (annotation instanceof MeasureAnnotation) {
                    MeasureAnnotation measureAnnotation = (MeasureAnnotation) annotation;
                    PointF scaledStartPoint2 = measureAnnotation.getScaledStartPoint(1.0f);
                    PointF scaledEndPoint2 = measureAnnotation.getScaledEndPoint(1.0f);
                    PointF pointF3 = new PointF(scaledStartPoint2.x - singlePageWidth, scaledStartPoint2.y);
                    measureAnnotation.startPoint = new PointF(pointF3.x / 1.0f, pointF3.y / 1.0f);
                    PointF pointF4 = new PointF(scaledEndPoint2.x - singlePageWidth, scaledEndPoint2.y);
                    measureAnnotation.endPoint = new PointF(pointF4.x / 1.0f, pointF4.y / 1.0f);
                    measureAnnotation.setPoints(null);
                }
                // Writes the shifted position through a second pass; the selection is cleared
                // because the annotation left the page being edited.
                updateTransform(annotation, z);
                clearSelection();
            } else if (isLeftInDoublePageView || !(annotation.getBounds(1.0f).right < 0.0f) || !this.pdf.isValidPage(otherPageInDoublePageView)) {
                return;
            } else {
                uncacheAnnotation(annotation);
                if (annotation instanceof PagedAnnotation) {
                    annotation.page = otherPageInDoublePageView;
                } else {
                    this.pdf.updateAnnotationPage(annotation, otherPageInDoublePageView);
                }
                cacheAnnotation(annotation);
                d annotationEvent3 = new d();
                annotationEvent3.a = annotation;
                notifyDisplayChanged(annotationEvent3);
                annotation.offsetX = singlePageWidth;
                if (annotation instanceof LineAnnotation) {
                    LineAnnotation lineAnnotation2 = (LineAnnotation) annotation;
                    PointF scaledStartPoint3 = lineAnnotation2.getScaledStartPoint(1.0f);
                    PointF scaledEndPoint3 = lineAnnotation2.getScaledEndPoint(1.0f);
                    PointF pointF5 = new PointF(scaledStartPoint3.x + singlePageWidth, scaledStartPoint3.y);
                    lineAnnotation2.startPoint = new PointF(pointF5.x / 1.0f, pointF5.y / 1.0f);
                    PointF pointF6 = new PointF(scaledEndPoint3.x + singlePageWidth, scaledEndPoint3.y);
                    lineAnnotation2.endPoint = new PointF(pointF6.x / 1.0f, pointF6.y / 1.0f);
                    lineAnnotation2.setPoints(null);
                } else if (annotation instanceof MeasureAnnotation) {
                    MeasureAnnotation measureAnnotation2 = (MeasureAnnotation) annotation;
                    PointF scaledStartPoint4 = measureAnnotation2.getScaledStartPoint(1.0f);
                    PointF scaledEndPoint4 = measureAnnotation2.getScaledEndPoint(1.0f);
                    PointF pointF7 = new PointF(scaledStartPoint4.x + singlePageWidth, scaledStartPoint4.y);
                    measureAnnotation2.startPoint = new PointF(pointF7.x / 1.0f, pointF7.y / 1.0f);
                    PointF pointF8 = new PointF(scaledEndPoint4.x + singlePageWidth, scaledEndPoint4.y);
                    measureAnnotation2.endPoint = new PointF(pointF8.x / 1.0f, pointF8.y / 1.0f);
                    measureAnnotation2.setPoints(null);
                }
                updateTransform(annotation, z);
                clearSelection();
            }
        }
    }

    /**
     * The ink is cached before it is written; addInkAnnotation uncaches it if the PDF refuses it.
     * A tape style is tagged "KT" and a line style "LN" under EX_TYPE, and z makes it the pending
     * ink.
     */
    public final InkAnnotation createInkAnnotation(int i, boolean z, InkAnnotationUserData inkAnnotationUserData) {
        InkAnnotation inkAnnotation = new InkAnnotation(this.pdf, i, null, false);
        if (inkAnnotationUserData != null) {
            String exType = null;
            InkAnnotationUserData.STYLE style = inkAnnotationUserData.style;
            if (style != null) {
                switch (style) {
                    case tape:
                        exType = "KT";
                        break;
                    case line:
                        exType = "LN";
                        break;
                    default:
                        break;
                }
            }
            if (exType != null) {
                inkAnnotation.setUserData(exType, "EX_TYPE");
            }
        }
        inkAnnotation.setStrokeColor(LibConfiguration.ANNOTATION_COLOR_FREEHAND);
        inkAnnotation.setStrokeWidth(LibConfiguration.ANNOTATION_BORDERWIDTH_FREEHAND);
        initAnnotation(inkAnnotation);
        cacheAnnotation(inkAnnotation);
        if (z) {
            this.pendingInk = inkAnnotation;
        }
        return inkAnnotation;
    }

    public final LineAnnotation createLineAnnotation(int i) {
        LineAnnotation lineAnnotation = new LineAnnotation(this.pdf, i, null, null, "None", "None");
        lineAnnotation.setStrokeColor(LibConfiguration.ANNOTATION_COLOR_FIGURE);
        lineAnnotation.hasInnerColor = LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS;
        // The fill alpha comes from the annotation's current opacity, so the configured fill color
        // is combined with that transparency.
        lineAnnotation.setFillColor(GeometryUtils.withAlpha(LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER, lineAnnotation.opacity));
        lineAnnotation.setStrokeWidth(LibConfiguration.ANNOTATION_BORDERWIDTH_FIGURE);
        if (!((Object) lineAnnotation instanceof FreeTextAnnotation3)) {
            lineAnnotation.setBorderEffect(LibConfiguration.ANNOTATION_BORDERSTYLE);
            // The configured dash pattern is applied only when the configured border effect leaves
            // borderStyle at 2.
            if (lineAnnotation.borderStyle == 2) {
                lineAnnotation.setDashArray(LibConfiguration.ANNOTATION_LINEDASHPATTERN);
            }
        }
        initAnnotation(lineAnnotation);
        cacheAnnotation(lineAnnotation);
        return lineAnnotation;
    }

    /**
     * Creates a note at (i2, i3) with zoom f on page i, with optional subject str, contents str2
     * and image icon data; it returns null if the PDF refuses it.
     */
    public final NoteAnnotation createNoteAnnotation(String str, String str2, int i, float f, int i2, int i3, ImageAnnotationData imageAnnotationData, boolean z) {
        NoteAnnotation noteAnnotation = new NoteAnnotation(this.pdf, i, null, LibConfiguration.ANNOTATION_NOTE_NAME);
        noteAnnotation.setStrokeColor(LibConfiguration.ANNOTATION_COLOR_NOTE);
        // An image icon is recorded as user data with its path and size, and the URL and image
        // entries are cleared.
        if (imageAnnotationData != null) {
            noteAnnotation.setUserData(imageAnnotationData.path, "EX_ICON");
            noteAnnotation.setUserData(imageAnnotationData.width, "EX_ICON_WIDTH");
            noteAnnotation.setUserData(imageAnnotationData.height, "EX_ICON_HEIGHT");
            noteAnnotation.setUserData(null, "EX_URL");
            noteAnnotation.setUserData(null, "EX_IMAGE");
        }
        initAnnotation(noteAnnotation);
        if (str != null) {
            noteAnnotation.subject = str;
        }
        // The page is read before the note is written, so caching it below does not list it twice.
        if (!isPageCached(i)) ensurePageLoaded(i, false);
        if (!this.pdf.addNote(noteAnnotation, f, i2, i3)) {
            return null;
        }
        if (CloseablesKt.isNotEmpty(str2)) {
            // Contents are written after the note exists in the PDF, without listener notice.
            setContents(noteAnnotation, str2, false, false);
        }
        cacheAnnotation(noteAnnotation);
        if (z) {
            d annotationEvent = new d();
            annotationEvent.a = noteAnnotation;
            notifyAdded(annotationEvent);
        }
        if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
            this.pdf.save();
        }
        return noteAnnotation;
    }

    public final OvalAnnotation createCircleAnnotation(int i) {
        OvalAnnotation ovalAnnotation = new OvalAnnotation(this.pdf, i, null);
        ovalAnnotation.setStrokeColor(LibConfiguration.ANNOTATION_COLOR_FIGURE);
        ovalAnnotation.hasInnerColor = LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS;
        ovalAnnotation.setFillColor(GeometryUtils.withAlpha(LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER, ovalAnnotation.opacity));
        ovalAnnotation.setStrokeWidth(LibConfiguration.ANNOTATION_BORDERWIDTH_FIGURE);
        if (!((Object) ovalAnnotation instanceof FreeTextAnnotation3)) {
            ovalAnnotation.setBorderEffect(LibConfiguration.ANNOTATION_BORDERSTYLE);
            if (ovalAnnotation.borderStyle == 2) {
                ovalAnnotation.setDashArray(LibConfiguration.ANNOTATION_LINEDASHPATTERN);
            }
        }
        initAnnotation(ovalAnnotation);
        cacheAnnotation(ovalAnnotation);
        return ovalAnnotation;
    }

    /**
     * Creates a polygon with vertexCount vertices using the polygon defaults; it is cached before
     * being written, and addPolygonAnnotation uncaches it if refused.
     */
    public final PolygonAnnotation createPolygonAnnotation(int i, int vertexCount) {
        PolygonAnnotation polygonAnnotation = new PolygonAnnotation(this.pdf, i, null);
        polygonAnnotation.vertexCount = vertexCount;
        polygonAnnotation.setStrokeColor(LibConfiguration.ANNOTATION_COLOR_POLYGON);
        polygonAnnotation.hasInnerColor = LibConfiguration.ANNOTATION_COLOR_POLYGON_INNER_EXISTS;
        polygonAnnotation.setStrokeWidth(LibConfiguration.ANNOTATION_BORDERWIDTH_POLYGON);
        polygonAnnotation.setBorderEffect(LibConfiguration.ANNOTATION_BORDERSTYLE);
        if (polygonAnnotation.borderStyle == 2) {
            polygonAnnotation.setDashArray(LibConfiguration.ANNOTATION_LINEDASHPATTERN);
        }
        polygonAnnotation.setFillColor(GeometryUtils.withAlpha(LibConfiguration.ANNOTATION_COLOR_POLYGON_INNER, polygonAnnotation.opacity));
        initAnnotation(polygonAnnotation);
        cacheAnnotation(polygonAnnotation);
        return polygonAnnotation;
    }

    /**
     * Same defaults as the circle and line creators, with the figure colors and border style.
     */
    public final RectangleAnnotation createSquareAnnotation(int i) {
        RectangleAnnotation rectangleAnnotation = new RectangleAnnotation(this.pdf, i, null);
        rectangleAnnotation.setStrokeColor(LibConfiguration.ANNOTATION_COLOR_FIGURE);
        rectangleAnnotation.hasInnerColor = LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS;
        rectangleAnnotation.setFillColor(GeometryUtils.withAlpha(LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER, rectangleAnnotation.opacity));
        rectangleAnnotation.setStrokeWidth(LibConfiguration.ANNOTATION_BORDERWIDTH_FIGURE);
        if (!((Object) rectangleAnnotation instanceof FreeTextAnnotation3)) {
            rectangleAnnotation.setBorderEffect(LibConfiguration.ANNOTATION_BORDERSTYLE);
            if (rectangleAnnotation.borderStyle == 2) {
                rectangleAnnotation.setDashArray(LibConfiguration.ANNOTATION_LINEDASHPATTERN);
            }
        }
        initAnnotation(rectangleAnnotation);
        cacheAnnotation(rectangleAnnotation);
        return rectangleAnnotation;
    }

    /**
     * Appends reply annotation to the annotation with ref i2 on page i; a refused reply gives
     * null. Replies are not put into the page cache here.
     */
    public final ReplyAnnotation createReply(int i, int i2, Context context, String str, String str2) {
        ReplyAnnotation replyAnnotation = new ReplyAnnotation(this.pdf, i);
        initAnnotation(replyAnnotation);
        replyAnnotation.author = str;
        replyAnnotation.setContents(str2);
        if (!this.pdf.addReply(i, i2, replyAnnotation)) {
            return null;
        }
        // With a context (the reply dialog), the author becomes the default for later replies in
        // memory and in the local setting; imports pass no context.
        if (context != null) {
            LibConfiguration.ANNOTATION_AUTHOR = str;
            LibConfiguration.updateLocalSetting(context, "conf_annotation_author", str);
        }
        if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
            this.pdf.save();
        }
        return replyAnnotation;
    }

    public final FreeTextAnnotation2 createFreeTextAnnotation(int i) {
        FreeTextAnnotation2 freeTextAnnotation2 = new FreeTextAnnotation2(this.pdf, i, null);
        freeTextAnnotation2.setFontSize(LibConfiguration.ANNOTATION_FONTSIZE_TEXTBOX);
        freeTextAnnotation2.setStrokeColor(LibConfiguration.ANNOTATION_COLOR_TEXTBOX);
        freeTextAnnotation2.setColor5(LibConfiguration.ANNOTATION_COLOR_TEXT_TEXTBOX);
        freeTextAnnotation2.hasInnerColor = LibConfiguration.ANNOTATION_COLOR_TEXTBOX_INNER_EXISTS;
        freeTextAnnotation2.setFillColor(GeometryUtils.withAlpha(LibConfiguration.ANNOTATION_COLOR_TEXTBOX_INNER, freeTextAnnotation2.opacity));
        freeTextAnnotation2.setStrokeWidth(LibConfiguration.ANNOTATION_BORDERWIDTH_TEXTBOX);
        initAnnotation(freeTextAnnotation2);
        cacheAnnotation(freeTextAnnotation2);
        return freeTextAnnotation2;
    }

    /**
     * Returns null when typewriters are disabled; unlike the text box, no fill color or border
     * width is set.
     */
    public final FreeTextAnnotation3 createTypewriterAnnotation(int i) {
        if (!LibConfiguration.USE_ANNOTATION_TYPEWRITER) {
            return null;
        }
        FreeTextAnnotation3 freeTextAnnotation3 = new FreeTextAnnotation3(this.pdf, i, null);
        freeTextAnnotation3.setFontSize(LibConfiguration.ANNOTATION_FONTSIZE_TEXTBOX);
        freeTextAnnotation3.setStrokeColor(LibConfiguration.ANNOTATION_COLOR_TEXTBOX);
        freeTextAnnotation3.setColor5(LibConfiguration.ANNOTATION_COLOR_TEXT_TEXTBOX);
        initAnnotation(freeTextAnnotation3);
        cacheAnnotation(freeTextAnnotation3);
        return freeTextAnnotation3;
    }

    /**
     * Writes visibility for each annotation with immediate saving suspended, then saves once if it
     * was on; for 10 annotations that is one save instead of ten. z2 asks for listener notice with
     * the whole list as b.
     */
    public final void setVisibility(ArrayList<Annotation> arrayList, boolean z, boolean z2) {
        if (CloseablesKt.isNullOrEmpty(arrayList)) {
            return;
        }
        synchronized (this.lock) {
            boolean z3 = LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY;
            LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = false;
            for (int i = 0; i < arrayList.size(); i++) {
                this.pdf.updateAnnotationVisible(arrayList.get(i), z);
            }
            LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = z3;
            if (z3) {
                this.pdf.save();
            }
        }
        if (z2) {
            d annotationEvent = new d();
            annotationEvent.b = arrayList;
            notifyDisplayChanged(annotationEvent);
            notifyPropertiesChanged(annotationEvent);
        }
    }

    /**
     * Writes new contents; z2 notifies listeners (display change, a contents ModifiedCallback, and
     * with z also a property change).
     */
    public final void setContents(Annotation annotation, String str, boolean z, boolean z2) {
        annotation.setContents(str);
        this.pdf.updateAnnotationContents(annotation);
        if (annotation instanceof FreeTextAnnotation2) {
            float zoom = this.pdf.getZoom();
            FreeTextAnnotation2 freeTextAnnotation2 = (FreeTextAnnotation2) annotation;
            // Auto-fit: the padded text bounds, one unit taller, become the new rect. A box that
            // may shrink is always refitted; any other box only grows, being refitted when it no
            // longer contains the padded bounds.
            if ((freeTextAnnotation2 instanceof FreeTextAnnotation3) || freeTextAnnotation2.allowsAutoFit()) {
                RectF boundsWithPadding = freeTextAnnotation2.getBoundsWithPadding(zoom);
                boundsWithPadding.bottom += 1.0f;
                boolean isBoundsDecreasable = freeTextAnnotation2.isBoundsDecreasable();
                if (!isBoundsDecreasable ? !freeTextAnnotation2.getBounds(zoom).contains(boundsWithPadding) : isBoundsDecreasable) {
                    freeTextAnnotation2.rect = this.pdf.pgPts(freeTextAnnotation2.page, zoom, boundsWithPadding);
                    this.pdf.updateAnnotationRectWithCheck(freeTextAnnotation2);
                }
            }
            // For a ChoiceWidget with an active spell checker, the text color is set from
            // spellChecker.s on the contents and written.
            if (annotation instanceof ChoiceWidget) {
                ChoiceWidget choiceWidget = (ChoiceWidget) annotation;
                if (choiceWidget.hasSpellChecker() && choiceWidget.spellChecker.z()) {
                    choiceWidget.setColor5(choiceWidget.spellChecker.s(choiceWidget.contents) ? -65536 : -16777216);
                    this.pdf.updateAnnotationTextColor(choiceWidget);
                }
            }
        }
        if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
            this.pdf.save();
        }
        if (z2) {
            d annotationEvent = new d();
            annotationEvent.a = annotation;
            notifyDisplayChanged(annotationEvent);
            if (z) {
                notifyPropertiesChanged(annotationEvent);
            }
            ModifiedCallback modifiedCallback = new ModifiedCallback();
            modifiedCallback.type = ModifiedCallback.ModifiedCallbackType.ANNOT_CONTENTS;
            modifiedCallback.annotation = annotation;
            notifyModified(modifiedCallback);
        }
    }

    /**
     * Opacity is set and written under the bulk lock, then saved if immediate saving is on, and
     * listeners get both display and property notices.
     */
    public final void setTransparency(Annotation annotation, int i) {
        synchronized (this.lock) {
            annotation.setOpacity(i);
            this.pdf.updateAnnotationTransparency(annotation);
        }
        if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
            this.pdf.save();
        }
        d annotationEvent = new d();
        annotationEvent.a = annotation;
        notifyDisplayChanged(annotationEvent);
        notifyPropertiesChanged(annotationEvent);
    }

    /**
     * Whether an element named name is still queued for page, which is the one-based page number;
     * an empty name is never found.
     */
    public final boolean hasPendingElement(int page, String name) {
        if (CloseablesKt.isNullOrEmpty(name)) {
            return false;
        }
        if (!this.pendingElementsByPage.containsKey(page)) {
            return false;
        }
        List<Element> list = this.pendingElementsByPage.get(page);
        if (CloseablesKt.isNotEmpty(list)) {
            for (Element element : list) {
                if (name.equals(element.getAttribute("name"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The page's annotation whose ref number is ref, or null (the page is read when not cached). */
    public final Annotation getAnnotationByRef(int page, int ref) {
        // Loading here passes z true, so listeners get onRefresh when the page has annotations.
        if (!isPageCached(page)) ensurePageLoaded(page, true);
        final ArrayList<Annotation> annotations = getPageAnnotations(page);
        if (annotations != null) for (Annotation a : annotations) if (a.refNo == ref) return a;
        return null;
    }

    /** Tells the listeners that the annotations of the event (its list b) changed how they are shown. */
    public final void fireAnnotationsChanged(d annotationEvent) {
        // The listeners get the same display and property notices as after setVisibility with
        // notice.
        notifyDisplayChanged(annotationEvent);
        notifyPropertiesChanged(annotationEvent);
    }
}
