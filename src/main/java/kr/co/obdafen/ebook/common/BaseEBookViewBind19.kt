/*
 * Mirrors a focus change onto the search button, so the button with id base_ebook_view_btn_search
 * is selected while focus is held.
 */
package kr.co.obdafen.ebook.common

import android.widget.ImageView
import kr.co.obdafen.ebook.R

class BaseEBookViewBind19 :
    (Boolean) -> Unit {
    private val view:
            BaseEBookView
    constructor(view: BaseEBookView
    ) {
        this.view = view
    }

    override fun invoke(hasFocus: Boolean) {
        val searchButton: ImageView = view.findViewById(
            R.id.base_ebook_view_btn_search
        )
        searchButton.run { isSelected = hasFocus }
    }
}
