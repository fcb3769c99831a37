/*
 * Routes three callback interfaces through one object, whose meaning depends on kind and on what
 * target holds. As a BiPredicate, it hands both arguments to target used as a two-argument
 * function. As a color listener, it writes the chosen color into a popup's first palette slot and
 * notifies that popup. As an activity-result callback, it treats target as the activity that asked
 * for a document tree, and it stores the picked root.
 */
package kr.co.obdafen.ebook.common

import android.app.Activity
import android.content.Intent
import android.provider.DocumentsContract
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import colorpicker.OnColorSelectListener
import io.reactivex.rxjava3.functions.BiPredicate
import kr.co.obdafen.ebook.data.DataStorage

class ActivityResultCallbacks(val kind: Int, val target: Any) 
    : BiPredicate<Any, Any>, OnColorSelectListener, ActivityResultCallback<ActivityResult>   {

    @Suppress("UNCHECKED_CAST")
    override fun test(first: Any, second: Any) : Boolean{
        // The cast only checks that target is a two-argument function, so wrong argument types
        // fail inside the call rather than here.
        return  (target as (Any?, Any?) -> Boolean).invoke(first, second)
    }

    override fun onColorSelected(color: Int) {
        // Kind 1 expects a figure popup and kind 2 a pen popup; any other kind expects a text
        // popup, and a mismatched target throws ClassCastException.
        when (kind) {
            1 -> {
                val figureInfo = (target as BaseToolbarPopupViewFigure).figureInfo!!
                figureInfo.paletteInnerColor[0] = color
                (target as BaseToolbarPopupViewFigure).notifyFigureChanged()
            }
            2 -> {
                val penInfo = (target as BaseToolbarPopupViewPen).penInfo!!
                penInfo.paletteColor[0] = color
                (target as BaseToolbarPopupViewPen).notifyPenChanged()
            }
            else -> {
                val textInfo = (target as BaseToolbarPopupViewText).textInfo!!
                textInfo.paletteColor[0] = color
                (target as BaseToolbarPopupViewText).notifyChanged()
            }
        }
    }

    override fun onActivityResult(result: ActivityResult) {
        val activity = target as ComponentActivity
        // Any result other than RESULT_OK, including a cancel, closes the requesting activity
        // without saving a root.
        if (result.resultCode != Activity.RESULT_OK) {
            activity.finish()
            return
        }

        val data: Intent? = result.data
        val rootUri = data?.data

        val docUri = DocumentsContract.buildDocumentUriUsingTree(
            rootUri!!,
            DocumentsContract.getTreeDocumentId(rootUri)
        )
        activity.applicationContext

        // The read and write grants are made persistent so access to the tree survives restarts.
        // The saved value is the document URI of the tree root, not the tree URI.
        activity.contentResolver.takePersistableUriPermission(
            rootUri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )

        // 루트 디렉토리 Uri 저장
        DataStorage.setRootDir(docUri.toString())
    }

}
