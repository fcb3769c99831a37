package documents

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile

/**
 * A document the user picked through the system file picker.
 */
abstract class SelectedFile(val context: Context, val uri: Uri) {
    /** The picked document as a DocumentFile. */
    abstract val file: DocumentFile?

    fun exists(): Boolean = file?.exists() == true
}

/** A single picked (or created) PDF document. */
class PdfFile(context: Context, uri: Uri) : SelectedFile(context, uri) {
    override val file: DocumentFile? get() = DocumentFile.fromSingleUri(context, uri)
}

/** A document reached through a picked folder (tree). */
class DocumentTreeFile(context: Context, uri: Uri) : SelectedFile(context, uri) {
    override val file: DocumentFile? get() = DocumentFile.fromTreeUri(context, uri)
}
