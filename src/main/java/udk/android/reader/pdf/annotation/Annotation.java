package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.android.util.GeometryUtils;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import annotation.render.TextStyle;

/**
 * One annotation on a page of a document. rect is the annotation's /Rect in PDF user space
 * (left, bottom, right, top); the document writes it back after a move or resize, which is kept
 * meanwhile as offsetX/offsetY (page units at zoom 1) and scaleX/scaleY. Colours are ARGB ints,
 * opacity is 0..255.
 */
public abstract class Annotation {

    /** The handle a touch grabs when an annotation is transformed. */
    public enum TransformingType { MOVE, START_HEAD, END_HEAD, ROTATION }

    public PDF pdf;
    /** 1-based page; pageIndex is the same page under the name some kinds use. */
    public int page;
    public int pageIndex;
    public double[] rect;
    /** The document's object number of the annotation (refNo is the same number). */
    public int refNum;
    public int refNo;
    public String name;
    public int index;
    public String title;
    public String author;
    public String subject;
    public String contents;
    public String creationDate;
    public String modifiedDate;
    public HashMap userData;
    public String appearanceState;
    public int color;
    public int fillColor;
    public int opacity = 255;
    public boolean hasInnerColor;
    public float strokeWidth = 1.0f;
    public float borderWidth = 1.0f;
    /** 1 solid, 2 dashed, 6 cloudy (the border effect). */
    public int borderStyle = 1;
    public double[] dashPattern;
    public double intensity;
    public int flags;
    public boolean detailLoaded;
    public boolean visible = true;
    public boolean printed;
    public boolean locked;
    public boolean hidden;
    public boolean selected;
    public boolean readOnly;
    public boolean predraw;
    public boolean modified;
    /** The visibility a page reset restores: 0 none, 1 shown, 2 hidden (as the document had it when read). */
    public int visibleState;
    /** Whether the page render draws it (not while it is transformed), and what that was before the transform. */
    public Boolean renderOnPage = Boolean.TRUE;
    public Boolean savedRenderOnPage;
    public float offsetX;
    public float offsetY;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;

    public Annotation(PDF pdf, int page, double[] rect) {
        this.pdf = pdf;
        this.page = page;
        this.pageIndex = page;
        this.rect = rect;
    }

    public abstract void draw(Canvas canvas, float scale);

    // The kinds name their type under one of four names; each defaults to the next, so a kind
    // overriding any one of them answers all four.
    public String getTypeName() {
        return getSubtypeName();
    }

    public String getSubtypeName() {
        return getPdfSubtype();
    }

    public String getPdfSubtype() {
        return getSubtype();
    }

    public String getSubtype() {
        return getTypeName();
    }

    public String getDisplayName() {
        return getTypeName();
    }

    // ---- geometry ----

    /** The rect in device pixels at scale, before the pending move/resize. */
    public RectF getBounds(float scale) {
        if (rect == null || rect.length < 4) {
            return null;
        }
        int[] pts = pdf.devPts(page, scale, new double[]{rect[0], rect[1], rect[2], rect[3]});
        RectF r = new RectF(Math.min(pts[0], pts[2]), Math.min(pts[1], pts[3]), Math.max(pts[0], pts[2]), Math.max(pts[1], pts[3]));
        return r;
    }

    /**
     * The bounds at scale. Kinds that are moved or resized apply their pending transform over it
     * (as ShapeAnnotation and MeasureAnnotation do).
     */
    public RectF getScaledBounds(float scale) {
        return getBounds(scale);
    }

    public RectF getScaledBounds(int scale) {
        return getScaledBounds((float) scale);
    }

    public RectF getZoomedRect(float scale) {
        return getScaledBounds(scale);
    }

    /** The bounds inset by the border, where content is drawn. */
    public RectF getInnerBounds(float scale) {
        RectF r = getScaledBounds(scale);
        if (r == null) {
            return null;
        }
        return GeometryUtils.expandRect(r, -(hasBorder() ? strokeWidth * scale : 0.0f));
    }

    public boolean contains(float scale, float x, float y) {
        RectF r = getScaledBounds(scale);
        return r != null && r.contains(x, y);
    }

    public boolean hitTest(float scale, float x, float y) {
        RectF r = getScaledBounds(scale);
        return r != null && GeometryUtils.expandRect(r, getTouchRadius()).contains(x, y);
    }

    public boolean hitTestPoint(float scale, PointF point, List<List<PointF>> paths) {
        return hitTest(scale, point.x, point.y);
    }

    public float getTouchRadius() {
        return LibConfiguration.ANNOTATION_CLEAR_TOLERANCE;
    }

    public float getHandleRadius() {
        return LibConfiguration.ANNOTATION_CLEAR_TOLERANCE;
    }

    /** MOVE when the point is on the annotation and it can move; null otherwise. */
    public TransformingType getTransformingType(float scale, PointF point) {
        if (isMovable() && !locked && hitTest(scale, point.x, point.y)) {
            return TransformingType.MOVE;
        }
        return null;
    }

    public void resetTransform() {
        offsetX = 0.0f;
        offsetY = 0.0f;
        scaleX = 1.0f;
        scaleY = 1.0f;
    }

    // ---- colours and border ----

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getStrokeColor() {
        return color;
    }

    public void setStrokeColor(int color) {
        setColor(color);
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    /** Sets the colour from components 0..1 (gray, RGB or CMYK by their count) at opacity 0..1. */
    public void setColorComponents(double opacity, double[] components) {
        if (components == null || components.length == 0) {
            return;
        }
        int r, g, b;
        if (components.length >= 4) {
            r = (int) (255 * (1 - components[0]) * (1 - components[3]));
            g = (int) (255 * (1 - components[1]) * (1 - components[3]));
            b = (int) (255 * (1 - components[2]) * (1 - components[3]));
        } else if (components.length == 3) {
            r = (int) (components[0] * 255);
            g = (int) (components[1] * 255);
            b = (int) (components[2] * 255);
        } else {
            r = g = b = (int) (components[0] * 255);
        }
        setColor(GeometryUtils.argb((int) (opacity * 255), r, g, b));
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public boolean hasOpacity() {
        return opacity < 255;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        this.borderWidth = width;
    }

    public void setDashArray(double[] dashArray) {
        updateDashEffect(dashArray);
    }

    public void updateDashEffect(double[] dashPattern) {
        this.dashPattern = dashPattern;
    }

    public void setBorderEffect(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    public boolean isCloudy() {
        return borderStyle == 6;
    }

    public boolean hasBorder() {
        return false;
    }

    public boolean hasInterior() {
        return false;
    }

    public boolean hasIntensity() {
        return isCloudy();
    }

    public boolean supportsCloudy() {
        return false;
    }

    // ---- contents and user data ----

    /** The contents are also the text the text kinds (FreeText, widgets) lay out and draw. */
    public void setContents(String contents) {
        setText(contents);
    }

    public void setUserData(Object value, String key) {
        if (userData == null) {
            userData = new HashMap();
        }
        if (value == null) {
            userData.remove(key);
        } else {
            userData.put(key, value);
        }
    }

    public Object getUserData(String key) {
        return userData == null ? null : userData.get(key);
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPrinted(boolean printed) {
        this.printed = printed;
    }

    // ---- what the kind allows ----

    public boolean isDetailLoaded() {
        return detailLoaded;
    }

    public boolean isUnsupported() {
        return false;
    }

    public boolean isPaintless() {
        return false;
    }

    public boolean isDrawn() {
        return !isPaintless();
    }

    public boolean isDrawnOnPage() {
        return isDrawn() && visible && !hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isEditable() {
        return !locked && !readOnly;
    }

    public boolean isSelectable() {
        return true;
    }

    public boolean isDeletable() {
        return !locked;
    }

    public boolean isRemovable() {
        return isDeletable();
    }

    public boolean isMovable() {
        return false;
    }

    public boolean isResizable() {
        return isScalable();
    }

    public boolean isScalable() {
        return false;
    }

    public boolean isFillable() {
        return false;
    }

    public boolean isMarkup() {
        return false;
    }

    public boolean isDrawDelegated() {
        return false;
    }

    public boolean isDirectRendering() {
        return false;
    }

    public boolean isClippable() {
        return false;
    }

    public boolean hasCustomAppearance() {
        return false;
    }

    // ---- XFDF ----

    /**
     * Writes the annotation into its XFDF element: the common attributes, then what the kind
     * adds (its appearance, its XFDF extras and its own export).
     */
    public void appendToXml(AnnotationManager annotationManager, Element element) {
        writeAttributes(annotationManager, element);
        writeAppearance(annotationManager, element);
        writeToXfdf(annotationManager, element);
        exportXml(annotationManager, element);
    }

    /** page (0-based), name, rect, colours, border, dates and the contents and user data. */
    public void writeAttributes(AnnotationManager annotationManager, Element element) {
        Document doc = element.getOwnerDocument();
        element.setAttribute("page", String.valueOf(page - 1));
        if (name != null) {
            element.setAttribute("name", name);
        }
        if (rect != null && rect.length >= 4) {
            element.setAttribute("rect", rect[0] + "," + rect[1] + "," + rect[2] + "," + rect[3]);
        }
        element.setAttribute("color", String.format("#%06X", getStrokeColor() & 0xFFFFFF));
        if (hasInterior() && hasInnerColor) {
            element.setAttribute("interior-color", String.format("#%06X", getFillColor() & 0xFFFFFF));
        }
        element.setAttribute("opacity", String.valueOf((GeometryUtils.applyOpacity(getStrokeColor(), opacity) >>> 24) / 255.0d));
        element.setAttribute("flags", visible && !hidden ? "print" : "hidden,print");
        if (hasBorder()) {
            element.setAttribute("width", String.valueOf(strokeWidth));
            if (dashPattern != null && dashPattern.length > 0) {
                StringBuilder dashes = new StringBuilder();
                for (int i = 0; i < dashPattern.length; i++) {
                    dashes.append(i == 0 ? "" : ",").append(dashPattern[i]);
                }
                element.setAttribute("dashes", dashes.toString());
            }
            if (isCloudy()) {
                element.setAttribute("style", "cloudy");
                element.setAttribute("intensity", String.valueOf(intensity));
            }
        }
        if (subject != null) {
            element.setAttribute("subject", subject);
        }
        if (author != null) {
            element.setAttribute("title", author);
        }
        if (creationDate != null) {
            element.setAttribute("creationdate", creationDate);
        }
        if (modifiedDate != null) {
            element.setAttribute("date", modifiedDate);
        }
        if (contents != null) {
            Element contentsElement = doc.createElement("contents");
            contentsElement.setTextContent(contents);
            element.appendChild(contentsElement);
        }
        if (userData != null && !userData.isEmpty()) {
            Element properties = doc.createElement("user-properties");
            Iterator it = userData.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Element property = doc.createElement(String.valueOf(entry.getKey()));
                property.setAttribute("type", entry.getValue() instanceof Integer ? "int" : "string");
                property.setTextContent(String.valueOf(entry.getValue()));
                properties.appendChild(property);
            }
            element.appendChild(properties);
        }
    }

    public void writeAppearance(AnnotationManager annotationManager, Element element) {
    }

    public void writeToXfdf(AnnotationManager annotationManager, Element element) {
    }

    public void exportXml(AnnotationManager annotationManager, Element element) {
    }

    // ---- text, form and edit state the kinds share ----
    /** Text size in page units (FreeText, measures, widgets). */
    public float fontSize = 12.0f;
    /** The typed text (FreeText, widgets); contents holds what the document stores. */
    public String text;
    /** Text shown while text is empty. */
    public String placeholder = "";
    public int textColor = 0xFF000000;
    /** Text rotation in degrees (FreeText /Rotate). */
    public int rotation;
    /** The text box's rect in page units after a layout (FreeText); null before. */
    public double[] points;
    /** A widget's style (font name, size) and value. */
    public TextStyle textStyle;
    public String value;
    /** Set while the manager adds the annotation to the document. */
    public boolean adding;
    /** Drawn straight onto the page (no cached bitmap). */
    public boolean directRendering;
    /** Bounds the annotation was built from (a polygon's original /Rect); null when none. */
    public double[] boundsSource;
    /** The annotation this one is drawn inside (a popup or group parent); null at top level. */
    public Annotation parent;
    /** The page-space points the annotation was built from (its coordinates). */
    public double[] coordinates;

    public boolean isChild() {
        return parent != null;
    }

    /** Whether the annotation is being edited (selected in the manager). */
    public boolean isEditMode() {
        return selected;
    }

    public void setText(String text) {
        this.text = text;
        this.contents = text;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /** The text rotation relative to the page's /Rotate. */
    public int getRelativeRotation() {
        return ((rotation - pdf.getPageRotate(page)) % 360 + 360) % 360;
    }

    public boolean isTextEditable() {
        return false;
    }

    /** The annotation's position in its page's list. */
    public int getIndex() {
        return index;
    }

    /** Colour, width and opacity may be changed by the user. */
    public boolean isStyleEditable() {
        return isEditable();
    }

    /** Stroke alpha (0..255). */
    public void setColor4(int alpha) {
        this.color = (alpha << 24) | (this.color & 0xFFFFFF);
    }

    /** Text colour (ARGB). */
    public void setColor5(int color) {
        setTextColor(color);
    }

    public int getRed() {
        return (color >> 16) & 255;
    }

    public int getGreen() {
        return (color >> 8) & 255;
    }

    public void setCoordinates(double[] coordinates) {
        this.coordinates = coordinates;
    }

    /** Interior colour from a PDF colour (components 0..1) with opacity 0..1. */
    public void updateFillColor(double opacity, double[] components) {
        int c = 0;
        for (int i = 0; i < 3; i++) {
            double v = components == null || components.length == 0 ? 1.0
                    : components.length >= 4 ? (1 - components[i]) * (1 - components[3])
                    : components.length == 3 ? components[i] : components[0];
            c = (c << 8) | (int) Math.round(v * 255);
        }
        this.fillColor = ((int) Math.round(opacity * 255) << 24) | c;
        this.hasInnerColor = components != null && components.length > 0;
    }

    public void updateStrokeColor(int color) {
        this.color = color;
    }

    /** The bounds in page pixels at scale, with the pending move and resize. */
    public RectF getBoundsInPage(float scale) {
        return getScaledBounds(scale);
    }

    public List<List<PointF>> getScaledPaths(float scale) {
        return null;
    }

    // ---- capabilities and outlines the shape kinds answer ----
    public String getTypeLabel() {
        return getDisplayName();
    }

    public boolean canRotate() {
        return false;
    }

    public boolean canScale() {
        return isScalable();
    }

    public boolean hasOutline() {
        return hasBorder();
    }

    public boolean canFill() {
        return isFillable();
    }

    public boolean isClosedShape() {
        return false;
    }

    public boolean supportsStroke() {
        return hasBorder();
    }

    public boolean isAreaBased() {
        return false;
    }

    public boolean isMeasurement() {
        return false;
    }

    public boolean supportsText() {
        return false;
    }

    /** Stroke colour change from the colour picker. */
    public void updateColors(int color) {
        setStrokeColor(color);
    }

    /** The outline paths in device pixels at scale (null for kinds without one). */
    public List<List<PointF>> getOutline(float scale) {
        return getScaledPaths(scale);
    }

    public List<List<PointF>> getOutlinePoints(float scale) {
        return getOutline(scale);
    }

    public List<List<PointF>> getPoints(float scale) {
        return getOutline(scale);
    }

    public List<List<PointF>> getVisibleStrokePoints(float scale) {
        return getOutline(scale);
    }
}
