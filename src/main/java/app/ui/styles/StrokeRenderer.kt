package app.ui.styles

/**
 * The stroke-renderer members CryptoKeys offers beside the sdraw renderer (com.samsung.sdraw.StrokeRenderer):
 * clearing what was drawn and whether anything is held.
 */
interface StrokeRenderer {
    fun reset()

    val hasContent: Boolean
}
