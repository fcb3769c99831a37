/*
 * Runs one of four UI actions chosen by type, casting target and argument to the types that branch
 * needs; a mismatch throws ClassCastException when run. Type 0 shows a thumbnail, 1 copies a flag
 * into v.cbBM's selection, 2 opens a book, and any other value shows a memo dialog for an
 * annotation.
 */
package kr.co.obdafen.ebook.common

import android.widget.ImageView
import kotlin.jvm.internal.Ref
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.ThumbnailInfo
import udk.android.reader.pdf.annotation.Annotation
import annotation.render.NoteAnnotation

class ActionRunnable(val type: Int, val target : Any, val argument : Any): Runnable
{
    override fun run()
    {
        when(type)
        {
            0 -> getThumbnailBitmap(target as ThumbnailInfo, argument as ImageView)
            1 -> {
                val v = target as BaseEBookView
                val check = argument as Ref.BooleanRef
                // Writes only when the state differs, so an equal value never calls the setter.
                if (v.cbBM.isSelected != check.element) v.cbBM.isSelected = check.element
            }
            2 -> {
                val v = target as BaseEBookView
                val ebookInfo = argument as EbookInfo
                v.mainPDFView.setEBookType(ebookInfo)
                v.mainPDFView.open(ebookInfo, true)
            }
            else -> {
                val v = target as BasePDFView
                val annotation = argument as Annotation
                v.pdfView!!.closeContextMenus()
                // An empty EX_ICON gives icon 0; any other text goes through toInt, which throws
                // on non-numeric input.
                val ex_icon = annotation.getUserData("EX_ICON") as kotlin.String
                v.showMemoDialog(if(ex_icon.isEmpty()) 0 else ex_icon.toInt(), annotation as NoteAnnotation?, {})
            }
        }
    }
}

/** Shows the thumbnail's image in view. */
internal fun getThumbnailBitmap(info: ThumbnailInfo, view: ImageView) {
    view.setImageBitmap(info.image)
}
