/*
 * Runnable that moves the owner's pdfView to page, doing nothing when pdfView is null.
 */
package kr.co.obdafen.ebook.data

class PageJumpTask(val owner: Urm, val page: Int) : Runnable {
    override fun run() {
        owner.pdfView?.gotoPage(page)
    }
}
