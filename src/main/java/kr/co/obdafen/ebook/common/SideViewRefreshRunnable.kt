/*
 * Runnable that moves the side page list's selection to the given page and recolors the rows of
 * the old and new pages; nothing happens when that page is already selected.
 */
package kr.co.obdafen.ebook.common

class SideViewRefreshRunnable(val page:BaseEBookSideViewPage, val index:Int):Runnable {
    override fun run() {
        run {
            val self = page
            val page = index
            run {
                val pageSelectedIndex = self.listAdapter.selectedPage
                if(pageSelectedIndex==page)
                    return@run
                else
                    self.listAdapter.selectedPage = page
                // Rows are addressed as page minus one, so page 1 is row 0; a page below 1 has no
                // row, and a row that is off screen gives no holder to recolor.
                if(pageSelectedIndex-1 >= 0) {
                    val cell = self.listAdapter.recyclerView?.findViewHolderForAdapterPosition(pageSelectedIndex-1)
                    if(cell is BaseEBookSideViewPage.PageListAdapter.PageViewHolder)
                        cell.applyPageColors()
                }
                if(page-1 >= 0) {
                    val cell = self.listAdapter.recyclerView?.findViewHolderForAdapterPosition(page-1)
                    if(cell!=null && cell is BaseEBookSideViewPage.PageListAdapter.PageViewHolder)
                        cell.applyPageColors()
                }
            }
        }
    }
}
