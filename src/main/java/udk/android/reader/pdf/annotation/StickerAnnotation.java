/*
 * Provides a PDF sticker annotation that shows a bitmap either as a timed animation or as a figure
 * the user drags along a drawn or predefined path and drops onto named target figures. buildFrames
 * precomputes one position, scale, angle and alpha per frame, isActive advances frameIndex from
 * the clock, and getScaledBounds and drawContent read the current frame to place and paint the
 * bitmap. During a drag, dragTo fills pathPoints and sets isDrawing, and endDrag commits the drop
 * offset and can step "#n" suffixed target and path names forward. startAnimation or
 * loadDragAndDrop resets the frame counters, and startAnimation also builds the arrays that
 * drawContent indexes. onUpdate stops all playback and releases the slide service.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.reflect.p_2;

import c7.DebugPaints;
import common.EmptyChecks;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.ImageSlideService;
import udk.android.reader.pdf.PDF;
import app.android.util.GeometryUtils;
import app.android.util.ThreadUtil;

import annotation.render.AnnotationCallback;
import annotation.render.InkAnnotation;
import annotation.render.RectangleAnnotation;
import annotation.render.ShapeAnnotation;
import annotation.render.DragDropTask;

public final class StickerAnnotation extends ShapeAnnotation implements AnnotationCallback {
   /** The sticker this one belongs to; null for a sticker of its own. */
   public Annotation parent;
   /**
    * Name of an ink annotation on the same page whose first path the sticker follows; a trailing
    * "#n" is incremented by endDrag.
    */
   public String pathName;
   /**
    * When true, buildFrames(false) samples the named ink path instead of the start-to-end line,
    * and getScaledBounds keeps moving the bounds even when nothing else changes.
    */
   public boolean keepAspect;
   public int flags;
   public int layerIndex;
   /**
    * Scale in percent at the first frame; endPercent is the goal, so 100 means 1.0.
    */
   public int startPercent;
   public int endPercent;
   /**
    * buildFrames interpolates startOpacity and endOpacity as rotation angles in degrees, replacing
    * tangent angles whenever either is nonzero.
    */
   public int startOpacity;
   public int endOpacity;
   /**
    * Opacity in percent; when both startAlpha and endAlpha are 100 or more, buildFrames leaves
    * sampleAlphas as it was.
    */
   public int startAlpha;
   public int endAlpha;
   /**
    * Copied into needsRefresh when loadDragAndDrop resets the counters.
    */
   public boolean fixedEnd;
   /**
    * Gates the drag-and-drop lookup in loadDragAndDrop and the MOVE result of getTransformingType.
    */
   public boolean movable;
   /**
    * When true, isActive restarts from frame 0 at the end instead of playing backwards.
    */
   public boolean stepping;
   public String targetName;
   public boolean rotatable;
   public int fillType;
   public int alphaValue;
   public boolean notifyOnEnd;
   public boolean showPath;
   public float rotationOffset;
   public float scaleFactor;
   public int rotationMode;
   /**
    * Point where the drag began, as percent of the bounds; used as the pivot during a drag when
    * pivot is null.
    */
   public PointF drawingPivot;
   /**
    * Offset in page units from the pivot position to the first frame of a line animation; endPoint
    * is the offset for the last.
    */
   public PointF startPoint;
   public Paint strokePaint2;
   /**
    * Page-unit position per frame; getScaledBounds puts the pivot of the bounds on the current
    * one.
    */
   public PointF[] samplePoints;
   public float[] sampleAngles;
   public ImageSlideService slideService;
   /**
    * Number of frames; isActive reverses at frameCount - 1 or wraps at frameCount.
    */
   public int frameCount;
   /**
    * Minimum milliseconds between two frame steps.
    */
   public int frameDelay;
   /**
    * Number of loops; 0 sets remainingLoops to 1 and isActive never decrements it, so the
    * animation repeats until stopped.
    */
   public int pingPong;
   public int strokeAlpha;
   public PointF endPoint;
   public float[] sampleScales;
   public int[] sampleAlphas;
   public RectangleAnnotation targetAnnotation;
   public String sourceName;
   /**
    * Drag trail in page units; the first entry is the start, the last one positions the sticker
    * while isDrawing.
    */
   public ArrayList pathPoints;
   /**
    * Value 2 means dragging (see isDragging); value 1 also makes loadDragAndDrop reset the frame
    * counters.
    */
   public int dragState;
   public boolean running;
   public boolean animating;
   public boolean finished;
   /**
    * True from the first dragTo until endDrag; switches bounds and drawing to the drag trail.
    */
   public boolean isDrawing;
   /**
    * Set by drawContent once a bitmap was painted; isActive can wait for it.
    */
   public boolean rendered;
   public Runnable onFinish;
   /**
    * Index into samplePoints, sampleScales, sampleAngles and sampleAlphas; it must stay inside
    * them while animating.
    */
   public int frameIndex;
   /**
    * Zoom at the first dragTo, used to size the sample count along a path.
    */
   public float zoomAtStart;
   /**
    * Snap distance in page units; 0 means it is computed on the next dragTo.
    */
   public float hitRadius;
   /**
    * Rotation and placement centre as percent of the bounds; null means the centre, 50 by 50.
    */
   public PointF pivot;
   public boolean needsRefresh;
   public int sortOrder;
   /**
    * +1 while moving forward, -1 while playing back in ping-pong mode.
    */
   public int frameStep;
   /**
    * Index of the last reached sample of the path being followed, or -1 for a free drag trail.
    */
   public int pointIndex;
   public int remainingLoops;
   /**
    * When true and not rotatable, the drag mirrors the bitmap horizontally while moving left;
    * mirrorY does the same vertically while moving up.
    */
   public boolean mirrorX;
   public boolean mirrorY;
   /**
    * Time in milliseconds of the last frame step.
    */
   public long lastFrameTime;
   /**
    * Reused for every draw with an alpha below 255 so no Paint is allocated per frame.
    */
   public Paint alphaPaint;

   /**
    * Paint flag 1 is anti-aliasing; hitRadius of 0 makes the first dragTo compute it.
    */
   public StickerAnnotation(PDF pdf, int page, double[] coordinates) {
      super(pdf, page, coordinates);
      this.alphaPaint = new Paint(1);
      this.pathPoints = new ArrayList<>();
      this.hitRadius = 0.0F;
   }

   /**
    * Starts playback from frame 0; running is cleared first so isActive does not step half-built
    * state.
    */
   public final void startAnimation() {
      this.running = false;
      // While dragging, the work goes to a DragDropTask on a background thread and the frame
      // counters stay as they are.
      if (this.isDragging()) {
         ThreadUtil.checkAndRunOnBackgroundThread(new DragDropTask(this));
      } else {
         // Frames must be built before frameIndex is reset, since drawContent and getScaledBounds
         // index the arrays by it.
         this.buildFrames(false);
         this.frameIndex = 0;
         this.lastFrameTime = System.currentTimeMillis();
         this.frameStep = 1;
         int loops = this.pingPong;
         // pingPong 3 gives remainingLoops 3; pingPong 0 gives 1, which isActive never decrements.
         this.remainingLoops = loops == 0 ? 1 : loops;
         this.running = true;
         this.animating = true;
      }
   }

   /**
    * Reads the drag-and-drop names from the document, moves the sticker onto its source figure,
    * empties the target's child lists, then resets frame counters and reapplies the transform.
    */
   public final void loadDragAndDrop() {
      if (this.movable) {
         this.pathName = this.pdf.getAnnotationNameValue(this, "EZPDF_DRAGNDROP.PATH", null);
         this.sourceName = this.pdf.getAnnotationNameValue(this, "EZPDF_DRAGNDROP.SOURCE", null);
         this.targetName = this.pdf.getAnnotationNameValue(this, "EZPDF_DRAGNDROP.TARGET", null);
         // Dropped target is forgotten so drawContent uses the sticker's own bounds until the next
         // endDrag.
         this.targetAnnotation = null;
         ArrayList figures;
         RectangleAnnotation source;
         RectangleAnnotation target;
         if (!EmptyChecks.isEmpty(this.sourceName) && this.movable
               && !EmptyChecks.isEmptyList(figures = this.pdf.getAnnotationService().getLockedFigures(this.page))) {
            source = null;
            target = null;

            // Every locked figure is checked, so when names repeat the last match wins for both
            // source and target.
            for (RectangleAnnotation figure : (ArrayList<RectangleAnnotation>) figures) {
               if (this.sourceName.equals(figure.name)) {
                  source = figure;
               }

               // targetName may be null when no target is required.
               if (this.targetName != null && this.targetName.equals(figure.name)) {
                  target = figure;
               }
            }
         } else {
            source = null;
            target = null;
         }

         // start from the centre of the source figure
         if (source != null) {
            // The base class bounds are used so the drag or frame placement of the override does
            // not enter the offset; bounds centred at (100, 200) and a source centred at (160,
            // 260) give an offset of (60, 60).
            RectF bounds = super.getScaledBounds(1.0F);
            RectF sourceBounds = source.getScaledBounds(1.0F);
            this.offsetX = sourceBounds.centerX() - bounds.centerX();
            this.offsetY = sourceBounds.centerY() - bounds.centerY();
         }

         if (target != null) {
            // Both child lists of the target are emptied and set to null.
            ArrayList alignedOffsets = target.childIndexes;
            if (alignedOffsets != null) {
               alignedOffsets.clear();
               target.childIndexes = null;
            }

            ArrayList randomOffsets = target.children;
            if (randomOffsets != null) {
               randomOffsets.clear();
               target.children = null;
            }
         }
      }

      // Counters go back to frame 0 with one loop left (or pingPong), and animating is cleared so
      // the sticker stays still until playback starts.
      if (this.dragState == 1 || this.isDragging()) {
         this.frameIndex = 0;
         this.lastFrameTime = System.currentTimeMillis();
         this.frameStep = 1;
         int loops = this.pingPong;
         this.remainingLoops = loops == 0 ? 1 : loops;
         this.animating = false;
         this.needsRefresh = this.fixedEnd;
      }

      // Runs in every case so any new offset is applied.
      this.pdf.getAnnotationService().updateTransform(this, true);
   }

   /**
    * Converts the view point to page units by dividing by zoom; the first call starts the trail
    * and later calls extend it.
    */
   public final void dragTo(float zoom, PointF point) {
      PointF pagePoint = new PointF(point.x / zoom, point.y / zoom);
      if (!this.isDrawing) {
         this.zoomAtStart = zoom;
         RectF bounds = super.getScaledBounds(1.0F);
         if (this.hitRadius == 0.0F) {
            // Scales a 45-pixel touch radius into page units; a 600 by 800 page on a 1080 by 1920
            // screen gives 600 / 1080 * 45 = 25.
            this.hitRadius = Math.min(this.pdf.getPageWidth(this.page, 1.0F), this.pdf.getPageHeight(this.page, 1.0F))
                  / Math.min(LibConfiguration.SCREEN_WIDTH, LibConfiguration.SCREEN_HEIGHT) * 45.0F;
         }

         // Records where in the bounds the touch grabbed, in percent; bounds left 100 and width
         // 200 with touch x 150 give 25.
         this.drawingPivot = new PointF((pagePoint.x - bounds.left) / bounds.width() * 100.0F, (pagePoint.y - bounds.top) / bounds.height() * 100.0F);
         this.pathPoints.clear();
         boolean onPath = false;
         if (EmptyChecks.isNotEmpty(this.pathName)) {
            // Samples the ink path so the trail can snap to it; the count comes from the path
            // length and zoomAtStart.
            this.buildFrames(true);
            if (EmptyChecks.hasElements(this.samplePoints)) {
               // On a path the trail starts at the first sample, not at the touch point.
               this.pathPoints.add(this.samplePoints[0]);
               this.pointIndex = 0;
               onPath = true;
            }
         }

         if (!onPath) {
            // Without a usable path the trail follows the touch freely.
            this.pointIndex = -1;
            this.pathPoints.add(pagePoint);
         }

         this.isDrawing = true;
      } else {
         int index = this.pointIndex;
         if (index < 0) {
            this.pathPoints.add(pagePoint);
         } else {
            PointF[] points = this.samplePoints;
            // follow the path only when the touch is near its next sample
            if (index < points.length - 1) {
               PointF next = points[index + 1];
               if (GeometryUtils.pointDistance(pagePoint, next) < this.hitRadius) {
                  this.pathPoints.add(next);
                  ++this.pointIndex;
               }
            }
         }
      }
   }

   /**
    * Fills samplePoints and the angle, scale and alpha arrays for count frames; with alongPath it
    * uses the named ink path, otherwise keepAspect chooses between the ink path and a start-to-end
    * line.
    */
   public final void buildFrames(boolean alongPath) {
      int count = this.frameCount;
      if (alongPath ? EmptyChecks.isNotEmpty(this.pathName) : this.keepAspect) {
         AnnotationManager annotationService = this.pdf.getAnnotationService();
         String pathName = this.pathName;
         InkAnnotation ink = null;
         if (!EmptyChecks.isEmpty(pathName)) {
            ArrayList types = new ArrayList<>();
            types.add(InkAnnotation.class);

            // The first InkAnnotation with drawing set and a matching name is used; when none
            // matches, samplePoints and the angles keep their old values.
            for (Annotation annotation : (ArrayList<Annotation>) annotationService.searchAnnotations(this.page, null, types)) {
               if (annotation instanceof InkAnnotation) {
                  InkAnnotation candidate = (InkAnnotation) annotation;
                  if (candidate.drawing && pathName.equals(candidate.name)) {
                     ink = candidate;
                     break;
                  }
               }
            }
         }

         if (ink != null) {
            if (alongPath && !EmptyChecks.isEmptyList(ink.paths)) {
               float zoom = this.zoomAtStart;
               // One sample per 10 zoomed units of path; length 500, ink scale 2 and zoom 1.5 give
               // 500 / 2 * 1.5 / 10 = 37.5, truncated to 37.
               count = (int) (new PathMeasure((Path) ink.paths.get(0), false).getLength() / ink.scale * zoom / 10.0F);
            }

            PointF[] points = new PointF[count];
            PointF[] tangents = new PointF[count];
            boolean sampled;
            if (EmptyChecks.isEmptyList(ink.paths)) {
               sampled = false;
            } else {
               ArrayList sampledPoints = new ArrayList<>();
               ArrayList sampledTangents = new ArrayList<>();
               // Samples are taken along the first path only and divided by ink.scale to get page
               // units.
               GeometryUtils.samplePathInto((Path) ink.paths.get(0), count, sampledPoints, sampledTangents);
               int size = sampledPoints.size();

               for (int index = 0; index < size; ++index) {
                  points[index] = new PointF(((PointF) sampledPoints.get(index)).x / ink.scale * 1.0F,
                        ((PointF) sampledPoints.get(index)).y / ink.scale * 1.0F);
               }

               int tangentCount = sampledTangents.size();

               for (int index = 0; index < tangentCount; ++index) {
                  tangents[index] = new PointF(((PointF) sampledTangents.get(index)).x, ((PointF) sampledTangents.get(index)).y);
               }

               sampled = true;
            }

            if (sampled) {
               this.samplePoints = points;
               if (this.rotatable) {
                  this.sampleAngles = new float[count];

                  for (int index = 0; index < count; ++index) {
                     PointF tangent = tangents[index];
                     // A tangent of (0, 1) gives atan2 of 90 degrees.
                     this.sampleAngles[index] = (float) GeometryUtils.toDegrees(Math.atan2(tangent.y, tangent.x));
                  }
               } else {
                  this.sampleAngles = null;
               }
            }
         }
      } else {
         // Line mode: start and end are offsets from the pivot position inside the base bounds.
         RectF bounds = super.getScaledBounds(1.0F);
         RectF pivotBounds = super.getScaledBounds(1.0F);
         PointF pivot = this.pivot;
         if (pivot == null) {
            pivot = new PointF(50.0F, 50.0F);
         }

         // Pivot percent to units; width 200 and pivot x 50 give 100.
         PointF pivotOffset = new PointF(pivotBounds.width() * pivot.x / 100.0F, pivotBounds.height() * pivot.y / 100.0F);
         // startPoint must be set here; equal ends put every frame on the same point with no
         // angles.
         if (this.startPoint.equals(this.endPoint)) {
            this.samplePoints = new PointF[count];

            for (int index = 0; index < count; ++index) {
               this.samplePoints[index] = new PointF(bounds.left + pivotOffset.x + this.startPoint.x, bounds.top + pivotOffset.y + this.startPoint.y);
            }

            this.sampleAngles = null;
         } else {
            Path path = new Path();
            path.moveTo(bounds.left + pivotOffset.x + this.startPoint.x, bounds.top + pivotOffset.y + this.startPoint.y);
            path.lineTo(bounds.left + pivotOffset.x + this.endPoint.x, bounds.top + pivotOffset.y + this.endPoint.y);
            ArrayList sampledPoints = new ArrayList<>();
            ArrayList sampledTangents = new ArrayList<>();
            GeometryUtils.samplePathInto(path, count, sampledPoints, sampledTangents);
            // The array length follows the list filled by samplePathInto.
            this.samplePoints = (PointF[]) sampledPoints.toArray(new PointF[0]);
            if (this.rotatable) {
               this.sampleAngles = new float[sampledTangents.size()];
               int size = sampledTangents.size();

               for (int index = 0; index < size; ++index) {
                  PointF tangent = (PointF) sampledTangents.get(index);
                  this.sampleAngles[index] = (float) GeometryUtils.toDegrees(Math.atan2(tangent.y, tangent.x));
               }
            } else {
               this.sampleAngles = null;
            }
         }
      }

      // linear interpolation of scale, rotation and alpha over the frames
      float fromScale = this.startPercent / 100.0F;
      // Linear steps of range / count, so the last frame stops one step short; start 50, end 150
      // and 4 frames give 0.5, 0.75, 1.0, 1.25.
      float scaleRange = this.endPercent / 100.0F - fromScale;
      float steps = count;
      float scaleStep = scaleRange / steps;
      this.sampleScales = new float[count];

      for (int index = 0; index < count; ++index) {
         this.sampleScales[index] = index * scaleStep + fromScale;
      }

      int fromRotationValue = this.startOpacity;
      // With both values zero the path angles, or null, stay; start 0, end 90 and 3 frames give 0,
      // 30, 60.
      if (fromRotationValue != 0 || this.endOpacity != 0) {
         float fromRotation = fromRotationValue;
         float rotationStep = (this.endOpacity - fromRotation) / steps;
         this.sampleAngles = new float[count];

         for (int index = 0; index < count; ++index) {
            this.sampleAngles[index] = index * rotationStep + fromRotation;
         }
      }

      int fromAlphaPercent = this.startAlpha;
      if (fromAlphaPercent < 100 || this.endAlpha < 100) {
         float fromAlpha = fromAlphaPercent / 100.0F * 255.0F;
         // Percent is turned into 0..255; start 0, end 100 and 5 frames give a step of 51 and
         // values 0, 51, 102, 153, 204.
         float alphaStep = (this.endAlpha / 100.0F * 255.0F - fromAlpha) / steps;
         this.sampleAlphas = new int[count];

         for (int index = 0; index < count; ++index) {
            this.sampleAlphas[index] = (int) (index * alphaStep + fromAlpha);
         }
      }
   }

   /**
    * Finishes a drag; target is the figure dropped on, or null for no figure.
    */
   public final void endDrag(RectangleAnnotation target) {
      boolean targetAdvanced;
      boolean pathAdvanced;
      if (target != null) {
         // a "name#n" target moves on to "name#n+1" when such a figure exists
         targetAdvanced = false;
         int hashIndex = this.targetName.indexOf("#");
         if (hashIndex > -1) {
            int numberStart = hashIndex + 1;
            String prefix = this.targetName.substring(0, numberStart);
            // "box#2" gives prefix "box#" and next name "box#3", taken only when a locked figure
            // has that name; a suffix that is not an integer makes parseInt throw
            // NumberFormatException.
            int number = Integer.parseInt(this.targetName.substring(numberStart));
            String nextTarget = p_2.i(prefix).append(number + 1).toString();
            Iterator iterator = this.pdf.getAnnotationService().getLockedFigures(this.page).iterator();

            while (iterator.hasNext()) {
               if (nextTarget.equals(((RectangleAnnotation) iterator.next()).name)) {
                  this.sourceName = this.targetName;
                  this.targetName = nextTarget;
                  targetAdvanced = true;
                  break;
               }
            }
         }

         pathAdvanced = false;
         // The path name advances only together with the target, so "path#1" becomes "path#2"; a
         // name without "#" leaves pathAdvanced false.
         if (targetAdvanced && EmptyChecks.isNotEmpty(this.pathName)) {
            int pathHashIndex = this.pathName.indexOf("#");
            if (pathHashIndex > -1) {
               int numberStart = pathHashIndex + 1;
               String prefix = this.pathName.substring(0, numberStart);
               int number = Integer.parseInt(this.pathName.substring(numberStart));
               this.pathName = p_2.i(prefix).append(number + 1).toString();
               pathAdvanced = true;
            }
         }
      } else {
         targetAdvanced = false;
         pathAdvanced = false;
      }

      // Commits the drop only when a trail exists and either a target was hit or none is required.
      if (EmptyChecks.hasItems(this.pathPoints) && (target != null || EmptyChecks.isEmpty(this.targetName))) {
         RectF bounds = super.getScaledBounds(1.0F);
         // Still isDrawing here, so the override returns bounds at the trail end and the
         // difference from the base bounds becomes the offset; this must run before isDrawing is
         // cleared.
         RectF dropped = this.getScaledBounds(1.0F);
         this.offsetX = dropped.left - bounds.left;
         this.offsetY = dropped.top - bounds.top;
         this.pdf.getAnnotationService().updateTransform(this, true);
      }

      this.isDrawing = false;
      this.pathPoints.clear();
      // Rebuilds frames for a running animation, since pathName may have changed.
      if (this.animating) {
         this.buildFrames(false);
      }

      // When both target and path advanced, the previous targetAnnotation stays; otherwise the
      // sticker is placed in the hit target, or in none.
      if (!targetAdvanced || !pathAdvanced) {
         this.targetAnnotation = target;
      }
   }

   public final void requestRefresh() {
      this.needsRefresh = true;
   }

   public final void setAlphaValue(int alphaValue) {
      this.alphaValue = alphaValue;
   }

   public final void setDragState(int dragState) {
      this.dragState = dragState;
   }

   public final void setEndAlpha(int endAlpha) {
      this.endAlpha = endAlpha;
   }

   public final void setEndOpacity(int endOpacity) {
      this.endOpacity = endOpacity;
   }

   public final void setEndPercent(int endPercent) {
      this.endPercent = endPercent;
   }

   public final void setEndPoint(PointF endPoint) {
      this.endPoint = endPoint;
   }

   public final void setFillType(int fillType) {
      this.fillType = fillType;
   }

   public final void setFixedEnd(boolean fixedEnd) {
      this.fixedEnd = fixedEnd;
   }

   public final void setFlags(int flags) {
      this.flags = flags;
   }

   public final void setFrameCount(int frameCount) {
      this.frameCount = frameCount;
   }

   public final void setFrameDelay(int frameDelay) {
      this.frameDelay = frameDelay;
   }

   public final void setKeepAspect(boolean keepAspect) {
      this.keepAspect = keepAspect;
   }

   public final void setLayerIndex(int layerIndex) {
      this.layerIndex = layerIndex;
   }

   public final void setMirrorX(boolean mirrorX) {
      this.mirrorX = mirrorX;
   }

   public final void setMirrorY(boolean mirrorY) {
      this.mirrorY = mirrorY;
   }

   public final void setMovable(boolean movable) {
      this.movable = movable;
   }

   public final void setNotifyOnEnd(boolean notifyOnEnd) {
      this.notifyOnEnd = notifyOnEnd;
   }

   public final void setPathName(String pathName) {
      this.pathName = pathName;
   }

   public final void setPingPong(int pingPong) {
      this.pingPong = pingPong;
   }

   public final void setPivot(PointF pivot) {
      this.pivot = pivot;
   }

   public final void setRotatable(boolean rotatable) {
      this.rotatable = rotatable;
   }

   public final void setRotationMode(int rotationMode) {
      this.rotationMode = rotationMode;
   }

   public final void setRotationOffset(float rotationOffset) {
      this.rotationOffset = rotationOffset;
   }

   public final void setScaleFactor(float scaleFactor) {
      this.scaleFactor = scaleFactor;
   }

   public final void setShowPath(boolean showPath) {
      this.showPath = showPath;
   }

   public final void setSortOrder(int sortOrder) {
      this.sortOrder = sortOrder;
   }

   public final void setSourceName(String sourceName) {
      this.sourceName = sourceName;
   }

   public final void setStartAlpha(int startAlpha) {
      this.startAlpha = startAlpha;
   }

   public final void setStartOpacity(int startOpacity) {
      this.startOpacity = startOpacity;
   }

   public final void setStartPercent(int startPercent) {
      this.startPercent = startPercent;
   }

   public final void setStartPoint(PointF startPoint) {
      this.startPoint = startPoint;
   }

   public final void setStepping(boolean stepping) {
      this.stepping = stepping;
   }

   public final void setStrokeAlpha(int strokeAlpha) {
      this.strokeAlpha = strokeAlpha;
   }

   /**
    * Lazily creates the anti-aliased trail paint with round caps and joins, so colour and width
    * can be set in either order.
    */
   public final void setStrokeColor2(int color) {
      if (this.strokePaint2 == null) {
         this.strokePaint2 = new Paint(1);
         this.strokePaint2.setStyle(Paint.Style.STROKE);
         this.strokePaint2.setStrokeCap(Paint.Cap.ROUND);
         this.strokePaint2.setStrokeJoin(Paint.Join.ROUND);
      }

      this.strokePaint2.setColor(color);
   }

   /**
    * Creates the same trail paint as setStrokeColor2 when it is missing, then sets the width.
    */
   public final void setStrokeWidth(int width) {
      if (this.strokePaint2 == null) {
         this.strokePaint2 = new Paint(1);
         this.strokePaint2.setStyle(Paint.Style.STROKE);
         this.strokePaint2.setStrokeCap(Paint.Cap.ROUND);
         this.strokePaint2.setStrokeJoin(Paint.Join.ROUND);
      }

      this.strokePaint2.setStrokeWidth(width);
   }

   public final void setTargetName(String targetName) {
      this.targetName = targetName;
   }

   /**
    * Does nothing; the sticker is painted by drawContent, which takes the bitmap to show.
    */
   @Override
   public final void draw(Canvas canvas, float zoom) {
   }

   /**
    * Paints the given bitmap, or while dragging with slides running the current slide frame, at
    * the bounds from getScaledBounds, with the trail and target placement applied.
    */
   public final void drawContent(Canvas canvas, float zoom, Bitmap bitmap) {
      Bitmap frame = bitmap;
      if (this.isDragging()) {
         ImageSlideService slideService = this.slideService;
         if (slideService != null && this.running) {
            // Index and list are read under the list's lock so they stay consistent; an
            // out-of-range index leaves frame null and nothing is drawn.
            synchronized (slideService.frames) {
               frame = null;
               if (!EmptyChecks.isEmptyList(slideService.frames)) {
                  int index = slideService.currentIndex;
                  if (index >= 0 && index <= slideService.frames.size() - 1) {
                     frame = ((ImageSlideService.SlideFrame) slideService.frames.get(slideService.currentIndex)).bitmap;
                  }
               }
            }
         }
      }

      if (frame == null) {
         return;
      }

      this.rendered = true;
      if (this.isDrawing) {
         // Trail points are in page units, so the canvas is scaled by zoom just for this path.
         if (this.showPath && this.pathPoints.size() > 1) {
            Path path = new Path();
            int size = this.pathPoints.size();

            for (int index = 0; index < size; ++index) {
               PointF point = (PointF) this.pathPoints.get(index);
               float x = point.x;
               float y = point.y;
               if (index == 0) {
                  path.moveTo(x, y);
               } else {
                  path.lineTo(x, y);
               }
            }

            canvas.save();
            canvas.scale(zoom, zoom);
            canvas.drawPath(path, this.strokePaint2);
            canvas.restore();
         }

         // Debug mode marks every path sample with a small circle.
         if (LibConfiguration.DEBUGDRAW && EmptyChecks.hasElements(this.samplePoints)) {
            canvas.save();
            canvas.scale(zoom, zoom);
            int length = this.samplePoints.length;

            for (int index = 0; index < length; ++index) {
               PointF point = this.samplePoints[index];
               canvas.drawCircle(point.x, point.y, 5.0F, DebugPaints.getInstance().pointPaint());
            }

            canvas.restore();
         }
      }

      RectF bounds = this.getScaledBounds(zoom);
      float rotation;
      // The target's subject picks the size ("None", "Fit", "FitH", "FitV") and its contents picks
      // the alignment.
      if (this.targetAnnotation != null) {
         RectF targetBounds = this.targetAnnotation.getScaledBounds(zoom);
         float width = bounds.width();
         float height = bounds.height();
         if ("None".equals(this.targetAnnotation.subject)) {
            width = bounds.width();
            height = bounds.height();
         } else if ("Fit".equals(this.targetAnnotation.subject)) {
            // Fit uses the smaller ratio; bounds 100 by 50 in a 300 by 300 target give ratios 3
            // and 6, so 300 by 150.
            float ratio = targetBounds.width() / bounds.width();
            float verticalRatio = targetBounds.height() / bounds.height();
            if (!(ratio < verticalRatio)) {
               ratio = verticalRatio;
            }

            width = bounds.width() * ratio;
            height = ratio * bounds.height();
         } else if ("FitH".equals(this.targetAnnotation.subject)) {
            width = targetBounds.width();
            // FitH keeps the aspect ratio; bounds 100 by 50 in a 300-wide target give 300 by 150.
            height = targetBounds.width() * bounds.height() / bounds.width();
         } else if ("FitV".equals(this.targetAnnotation.subject)) {
            width = targetBounds.height() * bounds.width() / bounds.height();
            height = targetBounds.height();
         }

         float left = bounds.left;
         float top = bounds.top;
         String alignment = this.targetAnnotation.contents;
         // Top, Bottom, Left and Right change only one axis; the other keeps the sticker's own
         // position.
         if ("Top".equals(alignment)) {
            top = targetBounds.top;
         } else if ("Bottom".equals(alignment)) {
            top = targetBounds.bottom - height;
         } else if ("Left".equals(alignment)) {
            left = targetBounds.left;
         } else if ("Right".equals(alignment)) {
            left = targetBounds.right - width;
         } else if ("Center".equals(alignment)) {
            left = targetBounds.centerX() - width / 2.0F;
            top = targetBounds.centerY() - height / 2.0F;
         } else if ("Aligned".equals(alignment)) {
            left = targetBounds.centerX() - width / 2.0F;
            // Aligned and Random centre horizontally and take the vertical offset from the target
            // for this sticker's index.
            top = targetBounds.top + this.targetAnnotation.getOffsetBefore(zoom, this.index, false);
         } else if ("Random".equals(alignment)) {
            left = targetBounds.centerX() - width / 2.0F;
            top = targetBounds.top + this.targetAnnotation.getOffsetBefore(zoom, this.index, true);
         }

         bounds = new RectF(left, top, width + left, height + top);
         // A nonzero target zOrder is used as the rotation in degrees.
         int targetRotation = this.targetAnnotation.zOrder;
         if (targetRotation != 0) {
            rotation = targetRotation;
         } else {
            rotation = 0.0F;
         }
      } else {
         rotation = 0.0F;
      }

      boolean flipX;
      boolean flipY;
      float scale;
      int alpha;
      // During a drag the last two trail points give the direction: rotatable stickers turn to it
      // minus rotationOffset, others may mirror; moving from (0, 0) to (0, 10) gives 90 degrees.
      if (this.isDrawing) {
         if (this.pathPoints.size() > 1) {
            PointF previous = (PointF) this.pathPoints.get(this.pathPoints.size() - 2);
            PointF last = (PointF) this.pathPoints.get(this.pathPoints.size() - 1);
            if (!this.rotatable) {
               flipX = this.mirrorX && previous.x > last.x;
               flipY = this.mirrorY && previous.y > last.y;
            } else {
               rotation = (float) GeometryUtils.toDegrees(Math.atan2(last.y - previous.y, last.x - previous.x)) - this.rotationOffset;
               flipX = false;
               flipY = false;
            }
         } else {
            flipX = false;
            flipY = false;
         }

         // A drag uses the fixed scaleFactor and alphaValue rather than per-frame values.
         scale = this.scaleFactor;
         if (scale == 1.0F) {
            scale = 1.0F;
         }

         alpha = this.alphaValue;
         if (alpha == 255) {
            alpha = 255;
         }
      } else {
         // Per-frame values require frameIndex to be inside each non-null array.
         if (this.animating) {
            if (this.sampleScales != null) {
               scale = this.sampleScales[this.frameIndex];
            } else {
               scale = 1.0F;
            }

            if (this.sampleAngles != null) {
               rotation = this.sampleAngles[this.frameIndex];
            }

            if (this.sampleAlphas != null) {
               alpha = this.sampleAlphas[this.frameIndex];
            } else {
               alpha = 255;
            }
         } else {
            scale = 1.0F;
            alpha = 255;
         }

         flipX = false;
         flipY = false;
      }

      canvas.save();
      PointF pivotOffset;
      if (this.isDrawing) {
         PointF pivot = this.pivot;
         if (pivot == null) {
            // Falling back to the grab point keeps the sticker under the finger where it was
            // touched.
            pivot = this.drawingPivot;
         }

         pivotOffset = new PointF(bounds.width() * pivot.x / 100.0F, bounds.height() * pivot.y / 100.0F);
      } else {
         PointF pivot = this.pivot;
         if (pivot == null) {
            pivot = new PointF(50.0F, 50.0F);
         }

         pivotOffset = new PointF(bounds.width() * pivot.x / 100.0F, bounds.height() * pivot.y / 100.0F);
      }

      // Moves the origin to the pivot and re-expresses the bounds around it, so mirroring, scaling
      // and rotation all turn about the pivot.
      canvas.translate(bounds.left + pivotOffset.x, bounds.top + pivotOffset.y);
      bounds.offsetTo(0.0F - pivotOffset.x, 0.0F - pivotOffset.y);
      if (flipX) {
         canvas.scale(-1.0F, 1.0F);
      }

      if (flipY) {
         canvas.scale(1.0F, -1.0F);
      }

      if (scale != 1.0F) {
         canvas.scale(scale, scale);
      }

      if (rotation != 0.0F) {
         canvas.rotate(rotation);
      }

      Paint paint;
      // A null paint draws fully opaque; lower alpha goes through the shared alphaPaint.
      if (alpha < 255) {
         paint = this.alphaPaint;
         paint.setAlpha(alpha);
      } else {
         paint = null;
      }

      if (!frame.isRecycled()) {
         // slides keep their aspect ratio inside the bounds
         if (this.isDragging() && (bounds.height() != frame.getHeight() || bounds.width() != frame.getWidth())
               && bounds.height() / frame.getHeight() != bounds.width() / frame.getWidth()) {
            RectF frameRect = new RectF(0.0F, 0.0F, frame.getWidth(), frame.getHeight());
            GeometryUtils.scaleRectInPlace(frameRect, GeometryUtils.getScaleRatio(frameRect, bounds));
            float insetX = (bounds.width() - frameRect.width()) / 2.0F;
            float insetY = (bounds.height() - frameRect.height()) / 2.0F;
            bounds.left += insetX;
            bounds.top += insetY;
            bounds.right -= insetX;
            bounds.bottom -= insetY;
         }

         if (!bounds.isEmpty()) {
            canvas.drawBitmap(frame, new Rect(0, 0, frame.getWidth(), frame.getHeight()), bounds, paint);
         }
      }

      canvas.restore();
      // Debug mode outlines the animated bounds in blue.
      if (LibConfiguration.DEBUGDRAW && this.animating) {
         RectF scaledBounds = this.getScaledBounds(zoom);
         DebugPaints paints = DebugPaints.getInstance();
         if (paints.boundsPaint == null) {
            paints.boundsPaint = new Paint(1);
            paints.boundsPaint.setTextSize(LibConfiguration.dip2pixel(10.0F));
            paints.boundsPaint.setStyle(Paint.Style.STROKE);
            paints.boundsPaint.setColor(-16776961);
         }

         canvas.drawRect(scaledBounds, paints.boundsPaint);
      }
   }

   @Override
   public final String getDisplayName() {
      return "Stamp";
   }

   public final int getEndAlpha() {
      return this.endAlpha;
   }

   public final PointF getEndPoint() {
      return this.endPoint;
   }

   public final int getEndOpacity() {
      return this.endOpacity;
   }

   public final int getEndPercent() {
      return this.endPercent;
   }

   public final String getPathName() {
      return this.pathName;
   }

   public final int getPingPong() {
      return this.pingPong;
   }

   @Override
   public final RectF getScaledBounds(float zoom) {
      RectF bounds = super.getScaledBounds(zoom);
      boolean moved = true;
      if (this.isDrawing) {
         PointF pivot = this.pivot;
         if (pivot == null) {
            pivot = this.drawingPivot;
         }

         PointF pivotOffset = new PointF(bounds.width() * pivot.x / 100.0F, bounds.height() * pivot.y / 100.0F);
         // pathPoints is never empty while isDrawing, since the first dragTo adds a point; trail
         // end (100, 200) at zoom 2 with 80 by 40 bounds and a centred pivot gives left 160, top
         // 380.
         PointF last = (PointF) this.pathPoints.get(this.pathPoints.size() - 1);
         bounds.offsetTo(last.x * zoom - pivotOffset.x, last.y * zoom - pivotOffset.y);
      } else if (this.animating) {
         // a frame that neither moves, scales nor pivots keeps the original bounds
         if (this.sampleScales[this.frameIndex] == 1.0F) {
            PointF start = this.startPoint;
            if (start == null || start.equals(this.endPoint)) {
               PointF pivot = this.pivot;
               if ((pivot == null ? new PointF(50.0F, 50.0F) : pivot).equals(50.0F, 50.0F) && !this.keepAspect) {
                  moved = false;
               }
            }
         }

         if (moved) {
            PointF pivot = this.pivot;
            if (pivot == null) {
               pivot = new PointF(50.0F, 50.0F);
            }

            PointF pivotOffset = new PointF(bounds.width() * pivot.x / 100.0F, bounds.height() * pivot.y / 100.0F);
            if (EmptyChecks.hasElements(this.samplePoints)) {
               PointF[] points = this.samplePoints;
               int index = this.frameIndex;
               // A frameIndex past samplePoints leaves the base position.
               if (points.length > index) {
                  PointF point = points[index];
                  bounds.offsetTo(point.x * zoom - pivotOffset.x, point.y * zoom - pivotOffset.y);
               }
            }
         }
      }

      return bounds;
   }

   public final int getStartAlpha() {
      return this.startAlpha;
   }

   public final PointF getStartPoint() {
      return this.startPoint;
   }

   public final int getStartOpacity() {
      return this.startOpacity;
   }

   public final int getStartPercent() {
      return this.startPercent;
   }

   @Override
   public final String getSubtypeName() {
      return "Sticker";
   }

   @Override
   public final Annotation.TransformingType getTransformingType(float zoom, PointF point) {
      if (this.isEditMode()) {
         return super.getTransformingType(zoom, point);
      }

      return this.hitTest(zoom, point.x, point.y) && this.movable && !this.locked && !this.readOnly ? Annotation.TransformingType.MOVE : null;
   }

   public final boolean isDragging() {
      return this.dragState == 2;
   }

   public final boolean isFixedEnd() {
      return this.fixedEnd;
   }

   public final boolean isKeepAspect() {
      return this.keepAspect;
   }

   public final boolean isMovable() {
      return this.movable;
   }

   public final boolean isRotatable() {
      return this.rotatable;
   }

   public final boolean isShowPath() {
      return this.showPath;
   }

   @Override
   public final boolean isTextEditable() {
      return false;
   }

   @Override
   public final boolean isResizable() {
      return false;
   }

   @Override
   public final boolean isStyleEditable() {
      return false;
   }

   @Override
   public final boolean isActive() {
      if (!this.isDrawing && this.running && !this.finished) {
         if (LibConfiguration.USE_ANIMATION_SHOW_AFTER_FRAME_PREPARED && !this.rendered) {
            return false;
         }

         int delay = this.frameDelay;
         // At most one step per call, however much time passed; a delay of 40 ms after 100 ms
         // still steps once.
         if (System.currentTimeMillis() - this.lastFrameTime > delay) {
            this.frameIndex += this.frameStep;
            this.lastFrameTime = System.currentTimeMillis();
         }

         boolean atStart;
         boolean atEnd;
         if (!this.stepping && (!this.isDragging() || this.slideService == null)) {
            // ping-pong between the first and the last frame
            int index = this.frameIndex;
            atStart = index == 0;
            atEnd = index == this.frameCount - 1;
            if (atStart || atEnd) {
               if (atEnd) {
                  int step = this.frameStep;
                  if (step > 0) {
                     this.frameStep = step * -1;
                  }
               }

               if (atStart) {
                  int step = this.frameStep;
                  if (step < 0) {
                     if (this.pingPong != 0) {
                        --this.remainingLoops;
                     }

                     this.frameStep = step * -1;
                  }
               }
            }
         } else {
            // loop from the first frame again
            atEnd = this.frameIndex == this.frameCount;
            if (atEnd && this.frameStep > 0) {
               if (this.pingPong != 0) {
                  --this.remainingLoops;
               }

               this.frameIndex = 0;
            }

            atStart = false;
         }

         // Playback ends on a turn with no loops left; needsRefresh is set only with notifyOnEnd,
         // and onFinish runs each time.
         if ((atStart || atEnd) && this.remainingLoops == 0) {
            this.animating = false;
            if (this.notifyOnEnd) {
               this.needsRefresh = true;
            }

            Runnable onFinish = this.onFinish;
            if (onFinish != null) {
               onFinish.run();
            }
         }

         return !this.animating;
      } else {
         return false;
      }
   }

   @Override
   public final boolean isRemovable() {
      return false;
   }

   @Override
   public final boolean isEditable() {
      return false;
   }

   @Override
   public final void onUpdate() {
      this.running = false;
      this.animating = false;
      ImageSlideService slideService = this.slideService;
      if (slideService != null) {
         slideService.release();
         this.slideService = null;
      }
   }

   /**
    * Returns the readOnly flag the class inherits.
    */
   public boolean isReadOnly() {
      return readOnly;
   }
}
