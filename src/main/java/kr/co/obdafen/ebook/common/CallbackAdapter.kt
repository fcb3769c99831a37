package kr.co.obdafen.ebook.common

import android.app.Activity
import android.provider.DocumentsContract
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import documents.DocumentTreeFile
import documents.PdfFile
import documents.SelectedFile
import app.functional.Mapper
import app.functional.PairPredicate
import kr.co.obdafen.ebook.ui.MainActivity

/**
 * Each method casts owner to the type it needs; a mismatched owner throws ClassCastException.
 */
// Of the obfuscated supertypes, SatValPicker.b_2 and okhttp3.l.b_2 name no interface here and none of
// their members is implemented; they are left out.
class CallbackAdapter(private val owner: Any): PairPredicate<Any?, Any?>, ActivityResultCallback<ActivityResult>, Mapper<Any?, Any?> {
    override fun apply(value: Any?): Any? {
        return (owner as (Any?) -> Int).invoke(value)
    }

    override fun onActivityResult(result: ActivityResult) {
        val owner = owner as MainActivity
        with(result) {
            if (resultCode == Activity.RESULT_OK) {
                data?.data?.let { uri ->
                    with(uri.toString()) {
                        if (isNotEmpty()) {
                            // A URI containing pdf in any case opens as one file; anything else is
                            // treated as a document tree.
                            val file: SelectedFile = if (lowercase().contains("pdf")) {
                                PdfFile(owner, uri)
                            } else {
                                DocumentTreeFile(owner, DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri)))
                            }
                            owner.documentCallback?.invoke(file)
                            // Cleared only after a non-empty OK result, so the callback fires
                            // once; otherwise it stays set.
                            owner.documentCallback = null
                        }
                    }
                }
            }
        }
    }

    override fun test(first: Any?, second: Any?): Boolean {
        return (owner as (Any?, Any?) -> Boolean).invoke(first, second)
    }
}
