/*
 * Urm adds a stored `Annotation` to the `PDFView` held in `pdfView`, choosing a route by the
 * annotation's runtime type. Every annotation is first cached in the view's annotation service.
 * Ink, polygon, stamp and shape types then go to a dedicated add call. Note and text markup
 * annotations are added through the document object, followed by a notification and, when
 * `LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY` is set, a save.
 */
package kr.co.obdafen.ebook.data

import android.graphics.BitmapFactory
import androidx.navigation.g_2
import androidx.viewpager2.widget.d
import annotation.render.InkAnnotation
import annotation.render.MarkupAnnotation
import annotation.render.NoteAnnotation
import annotation.render.ShapeAnnotation
import annotation.render.StampAnnotation
import udk.android.reader.env.LibConfiguration
import udk.android.reader.pdf.CaretPosition
import udk.android.reader.pdf.annotation.Annotation
import udk.android.reader.pdf.annotation.PolygonAnnotation
import udk.android.reader.view.pdf.PDFView
import util.hasText

/**
 * The superclass gets two lambdas. The first casts its second argument to Runnable and runs it,
 * throwing ClassCastException for any other type. The second ignores both of its arguments.
 */
class Urm : g_2(
    { _: String, value: Any -> (value as Runnable).run() },
    { _: Boolean, _: Boolean -> }
) {
    companion object {
        @JvmField
        var counter: Int = 0
    }

    // While this is null, every view call below is skipped. A stamp still has its image and path
    // set on the annotation itself.
    @JvmField
    var pdfView: PDFView? = null

    fun addAnnotation(annotation: Annotation) {
        // Caching comes first for every type, before the type-specific add.
        pdfView?.annotationService?.cacheAnnotation(annotation)
        // The first matching `is` branch wins, so the branch order decides the outcome for an
        // object that matches more than one type.
        when(annotation) {
            is InkAnnotation -> {
                pdfView?.addInkAnnotation(annotation, null)
            }
            is PolygonAnnotation -> {
                pdfView?.annotationService?.addPolygonAnnotation(annotation, true)
            }
            is StampAnnotation -> {
                // The image is read from the cache directory as "<name>.jpg" (DataUtils.saveBitmapAsJpg). decodeFile gives
                // null if that file is missing or can't be decoded, and the path is still set as
                // the appearance data.
                val path: String = StorageDir.CACHE.rootDir() + "/" + annotation.name + ".jpg"
                annotation.image= BitmapFactory.decodeFile(path)
                annotation.appearanceData = path
                pdfView?.annotationService?.addImageAnnotation(annotation, true)
            }
            is ShapeAnnotation -> {
                // Shape annotations are added as closed figures, with the same boolean flag passed
                // as for polygons and images.
                pdfView?.annotationService?.addClosedFigure(annotation, true)
            }
            is NoteAnnotation -> {
                val pdf = pdfView?.annotationService?.pdf
                // Contents, notification and save happen only when addNote succeeds. Empty
                // contents are not written.
                // addNote places the icon by its device top-left at a zoom, so the kept rect's top-left is passed at zoom 1.
                val topLeft = pdf?.devPts(annotation.page, 1f, doubleArrayOf(annotation.rect[0], annotation.rect[3]))
                // If `pdf` is null, or `addNote` returns false, nothing further happens for this
                // note.
                if (pdf != null && pdf.addNote(annotation, 1f, topLeft!![0], topLeft[1])) {
                    if (hasText(annotation.contents)) {
                        pdfView?.annotationService?.setContents(annotation, annotation.contents, false, false)
                    }
                    // This notify-then-optional-save sequence is the same one used by the markup
                    // branch.
                    val anEvent = androidx.viewpager2.widget.d()
                    anEvent.a = annotation
                    pdfView?.annotationService?.notifyAdded(anEvent)
                    if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
                        pdfView?.annotationService?.pdf?.save()
                    }
                }
            }
            is MarkupAnnotation -> {
                val regions = annotation.regions
                val bkQuadPoints = annotation.regions
                val pdf = pdfView?.annotationService?.pdf
                // The markup is created over a fixed caret range from (0,0) to (0,1). Its real
                // geometry is then written from `regions` below.
                if (pdf != null && pdf.addTextMarkup(annotation, CaretPosition(0, 0), CaretPosition(0, 1))) {
                    val regionSize = regions.size
                    // With no regions, the method returns after the markup was added, without
                    // updating its rect or points and without notifying or saving.
                    if (regionSize < 1) return

                    var pointSize = 0
                    // The first pass sums the point counts so the flat array can be sized exactly.
                    for (s in 0 until regionSize) {
                        val points = regions[s].points
                        pointSize += points.size
                    }
                    val quadPointsList = DoubleArray(pointSize)
                    var offset = 0
                    // The second pass copies the points region by region. For example, two regions
                    // of 8 doubles fill indices 0–7 and then 8–15.
                    for (s in 0 until regionSize) {
                        val points = regions[s].points
                        for (i in points.indices) {
                            quadPointsList[offset] = points[i]
                            offset++
                        }
                    }
                    annotation.regions = bkQuadPoints
                    // The rect is updated first, and then the flattened quad points are written to
                    // the annotation.
                    pdfView?.annotationService?.pdf?.updateAnnotationRect(annotation)
                    pdfView?.annotationService?.pdf?.updateTextMarkupAnnotationPoints(annotation, quadPointsList)
                    val anEvent = androidx.viewpager2.widget.d()
                    anEvent.a = annotation
                    pdfView?.annotationService?.notifyAdded(anEvent)
                    if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
                        pdfView?.annotationService?.pdf?.save()
                    }
                }
            }
        }
    }
}
