package kr.co.obdafen.ebook.common

class PdfViewActionRunnable(val view: BasePDFView, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> `BasePDFView$startMemoAnnotation$1$onDragStart$1`.runDragStart(view)
            else -> view.updateView()
        }
    }
}
