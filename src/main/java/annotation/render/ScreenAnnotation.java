/*
 * Screen media annotation that can draw a replacement image from the document's content list and
 * hit-tests against action or media regions on edupdf documents. Drawing and isPaintless use the
 * same test: external media must be enabled, mediaIndex must be non-negative and the document must
 * have a replacement list. The matching bitmap slot is resolved on first draw and kept. A
 * successful hit records the touch time and may record which action was hit.
 */
package annotation.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import java.util.List;

import markup.AnnotationPoints;
import common.CollectionHelper;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.action.TextHighlightAction;
import udk.android.reader.view.pdf.BitmapLoadTask;
import udk.android.reader.view.pdf.BitmapSlot;
import udk.android.reader.view.pdf.ImageLoadTask;
import udk.android.reader.view.pdf.PDFView;

/**
 * {@link #getTypeName() Screen} 형식의 Annotation 입니다.
 */
public final class ScreenAnnotation extends MediaAnnotation {

    /**
     * Resolved lazily in draw from the replacement list at mediaIndex, then reused.
     */
    public BitmapSlot content;
    /**
     * Updated on every successful hitTest, in milliseconds.
     */
    public long lastTouchTime;
    public List<TextHighlightAction> actions;
    /**
     * Set to the action whose region was hit; a miss does not reset it.
     */
    public TextHighlightAction action;
    public List<AnnotationPoints> mediaList;

    public ScreenAnnotation(final PDF pdf, final int pageIndex, final double[] bounds, List actions, List mediaList) {
        super(pdf, pageIndex, bounds);
        this.actions = actions;
        this.mediaList = mediaList;
    }

    /**
     * Annotation Type을 반환한다.
     */
    @Override
    public String getTypeName() {
        return "Screen";
    }

    /**
     * Annotation Type을 반환한다.
     */
    @Override
    public String getSubtypeName() {
        return "Screen";
    }

    @Override
    public boolean isPaintless() {
        boolean validContent = LibConfiguration.USE_MEDIA_EXTERN_RESOURCE && mediaIndex >= 0;
        if (validContent && pdf.getActionContentReplaceList() == null) {
            validContent = false;
        }
        return !validContent;
    }

    /**
     * 클릭 했는지 확인한다.
     */
    @Override
    public boolean hitTest(float z, float x, float y) {
        boolean hit = false;
        // Cases: if the document is not edupdf, the base test decides. On edupdf with no actions
        // but some media, any media region containing the point counts as a hit. On edupdf with
        // actions, the point must first be inside the base bounds and then in an action region.
        if (!pdf.isEdupdf() || !CollectionHelper.isNotEmpty(actions)) {
            if (!pdf.isEdupdf() || !CollectionHelper.isNotEmpty(mediaList)) {
                hit = super.hitTest(z, x, y);
            } else {
                for (AnnotationPoints annotationPoints : mediaList) {
                    RectF rect3 = annotationPoints.getScaledBounds(z);
                    if (rect3 != null && rect3.contains(x, y)) {
                        hit = true;
                        break;
                    }
                }
            }
        } else if (super.hitTest(z, x, y)) {
            // 영역을 가진 action이 하나도 없으면 전체 영역을 적중으로 본다.
            boolean noRegions = true;
            // The break leaves only the inner loop, so later actions are still scanned, and a
            // later matching action replaces this.action.
            for (TextHighlightAction action : actions) {
                List<AnnotationPoints> annotations = action.annotations;
                if (CollectionHelper.isNotEmpty(annotations)) {
                    for (AnnotationPoints annotationPoints : annotations) {
                        RectF rect3 = annotationPoints.getScaledBounds(z);
                        // A region counts only when the action belongs to this annotation's page.
                        if (rect3 != null && rect3.contains(x, y) && action.pageIndex == this.pageIndex) {
                            this.action = action;
                            hit = true;
                            break;
                        }
                    }
                    noRegions = false;
                }
            }
            // When no action has a region, a hit inside the base bounds counts. When some do but
            // none contain the point, the result is a miss.
            if (noRegions) {
                hit = true;
            }
        }
        if (hit) {
            this.lastTouchTime = System.currentTimeMillis();
        }
        return hit;
    }

    /**
     * Annotation을 그린다.
     */
    @Override
    public void draw(final Canvas canvas, float annotationScale) {
        boolean validContent = (LibConfiguration.USE_MEDIA_EXTERN_RESOURCE && mediaIndex >= 0);
        if (validContent && pdf.getActionContentReplaceList() == null) {
            validContent = false;
        }
        if (validContent) {
            if (content == null) {
                final List<BitmapSlot> medias = pdf.getActionContentReplaceList();
                // An index outside the list leaves content null, so nothing is drawn.
                if (medias != null && medias.size() > 0 && mediaIndex >= 0 && mediaIndex < medias.size()) {
                    content = medias.get(mediaIndex);
                }
            }
        }
        Bitmap bitmap = null;
        if (content != null) {
            // Refreshes the viewer once an image load started below has finished.
            final Runnable doneCallback = new Runnable() {
                @Override
                public void run() {
                    ((PDFView) pdf.getViewer()).refresh();
                }
            };
            // The thumbnail is chosen only when useThumbnail is set and the appearance name is N1;
            // otherwise the full bitmap is used.
            boolean loadThumbnail = this.useThumbnail && !TextUtils.isEmpty(appearanceName) && appearanceName.equals("N1");
            if (loadThumbnail) {
                bitmap = content.thumbnail;
                if (bitmap == null) {
                    if (!TextUtils.isEmpty(null) && !content.thumbnailAvailable) {
                        content.thumbnailAvailable = true;
                        new Thread(new ImageLoadTask(content, doneCallback)).start();
                    }
                }
            } else {
                bitmap = content.bitmap;
                if (bitmap == null) {
                    if (!TextUtils.isEmpty(null) && !content.bitmapAvailable) {
                        content.bitmapAvailable = true;
                        new Thread(new BitmapLoadTask(content, doneCallback)).start();
                    }
                }
            }
        }
        // A recycled bitmap is skipped rather than drawn.
        if (bitmap != null && !bitmap.isRecycled()) {
            final RectF bounds = getScaledBounds(1);
            if (bounds != null && !bounds.isEmpty()) {
                canvas.save();
                canvas.scale(annotationScale, annotationScale);
                // 크기에 맞춰 이미지를 그린다.
                final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, src, bounds, new Paint());
                canvas.restore();
            }
        }
    }
    
}
