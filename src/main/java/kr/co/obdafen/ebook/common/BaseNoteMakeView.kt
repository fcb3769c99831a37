/*
 * Builds a form for making a study note from a title, one cover thumbnail and one inside-page
 * thumbnail, and creates the note through Mcm. Button clicks are turned into reactor actions; the
 * bound reactor state sends the chosen button id back to bind, which checks the form, creates the
 * note or clears it. Any path that ends the form goes through reset, which sets added back to
 * false and empties the title and both selections. Setup order matters: initView must create the
 * reactor before it wires the buttons.
 */
package kr.co.obdafen.ebook.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView

import java.util.concurrent.TimeUnit

import androidx.core.graphics.drawable.toBitmap
import com.jakewharton.rxbinding4.view.clicks

import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.reactorkit.ReactorView

import rx.Subject
import util.showToast

class BaseNoteMakeView : LinearLayout, ReactorView<EventReactor> {
    companion object {
        /**
         * Passed as the first argument to Mcm.createNote for every note made here.
         */
        const val defaultNoteSize = 50
        /**
         * Ten covers; the selected position in this list is the cover index passed to createNote.
         */
        val coverResIds = arrayListOf(
            R.drawable.img_note_cover_1, R.drawable.img_note_cover_2, R.drawable.img_note_cover_3, R.drawable.img_note_cover_4,
            R.drawable.img_note_cover_5, R.drawable.img_note_cover_6, R.drawable.img_note_cover_7, R.drawable.img_note_cover_8,
            R.drawable.img_note_cover_9, R.drawable.img_note_cover_10
        )
        /**
         * Ten inside pages, shown with the names from base_new_note_inner_names and indexed the
         * same way as the covers.
         */
        val pageResIds = arrayListOf(
            R.drawable.img_note_page_1, R.drawable.img_note_page_2, R.drawable.img_note_page_3, R.drawable.img_note_page_4,
            R.drawable.img_note_page_5, R.drawable.img_note_page_6, R.drawable.img_note_page_7, R.drawable.img_note_page_8,
            R.drawable.img_note_page_9, R.drawable.img_note_page_10
        )
    }
    lateinit var listCover: BaseNoteListView
    lateinit var listPaper: BaseNoteListView
    lateinit var inputSubject: EditText
    lateinit var removeSubject: ImageButton
    var onClose: (() -> Unit)? = null
    /**
     * Emits true right after a note is created and false on every reset, so observers can tell a
     * finished add from a close.
     */
    val added = Subject(false)

    constructor(context: Context) : super(context) { initView() }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { initView() }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) { initView() }

    private fun setEventClick(buttonId: Int) {
        // Ids missing from the layout are skipped without error because of the safe calls.
        val button = this.findViewById<View>(buttonId)
        // The same 500 ms double-tap window as the screens' buttons.
        button?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)
            ?.map { EventReactor.Action2.ClickAction(buttonId) }
            ?.subscribe(this.reactor.action)
            ?.let { this.disposables.add(it) }
    }

    fun destroyLists() {
        listCover?.destroyReactor()
        listPaper?.destroyReactor()
    }


    /**
     * Null or empty ids give an empty list. Otherwise each drawable is drawn at the list thumbnail
     * size. A null drawable still adds a null entry, so position n always matches ids[n].
     */
    fun loadBitmaps(ids: ArrayList<Int>?): ArrayList<Bitmap?> {
        val ret = ArrayList<Bitmap?>()
        ids?.let {
            if (it.isNotEmpty()) {
                for (id in it) {
                    val bitmap = this.context.getDrawable(id)?.toBitmap(
                        this.context.resources.getDimension(R.dimen.base_note_list_view_item_thumb_width).toInt(),
                        this.context.resources.getDimension(R.dimen.base_note_list_view_item_thumb_height).toInt(),
                        null
                    )
                    ret.add(bitmap)
                }
            }
        }
        return ret
    }

    override fun bind(reactor: EventReactor) {
        val weakthis by WeakReferenceDelegate(this)
        // Because of distinctUntilChanged, the same id twice in a row reaches the when block only
        // if the state held a different value in between.
        reactor.state.map { state -> state.eventId }.distinctUntilChanged()
            .filter { eventId -> eventId >= 0 }
            .subscribe { eventId ->
                weakthis?.let { thiz ->
                    when (eventId) {
                        R.id.base_note_make_view_add -> {
                            val coverIndex = thiz.listCover.getSelectedIndex()
                            val pageIndex = thiz.listPaper.getSelectedIndex()
                            val subject = thiz.inputSubject.text.toString()
                            // The checks run in order and stop at the first failure. For example,
                            // an empty title with no cover shows only the title toast. If
                            // createNote returns false, the form is kept as entered.
                            when {
                                subject.isEmpty() -> thiz.context.showToast("학습노트 제목을 입력해 주세요!")
                                coverIndex < 0 -> thiz.context.showToast("학습노트 표지를 선택해 주세요!")
                                pageIndex < 0 -> thiz.context.showToast("학습노트 속지를 선택해 주세요!")
                                else -> if (Mcm.createNote(defaultNoteSize, coverIndex, pageIndex, subject)) {
                                    thiz.added.accept(true)
                                    thiz.reset()
                                }
                            }
                        }
                        R.id.base_note_make_view_close -> { thiz.reset() }
                        R.id.base_note_make_view_subject_remove -> { thiz.inputSubject.text.clear() }
                        else -> {}
                    }
                }
            }.let { this.disposables.add(it) }
    }

    fun reset() {
        // Clears the added flag before emptying the form. Hiding the form and onClose are posted,
        // so they run after the current event has finished.
        this.added.accept(false)
        inputSubject?.text?.clear()
        // Index -1 clears the selection, so getSelectedIndex then returns a negative value and the
        // add checks reject the form until a new choice is made.
        listCover?.toggleItem(-1)
        listPaper?.toggleItem(-1)
        // Let the owner react once the form has been reset
        post(ViewActionRunnable4(this, 1))
    }

    fun initView() {
        View.inflate(context, R.layout.base_note_make_view, this)
        listCover = this.findViewById(R.id.base_note_make_view_list_cover)
        // Covers get no titles; only the inside pages are labelled.
        listCover.setItems(this.loadBitmaps(coverResIds), null)

        listPaper = this.findViewById(R.id.base_note_make_view_list_inside)
        val titles = this.resources.getStringArray(R.array.base_new_note_inner_names)
        listPaper.setItems(this.loadBitmaps(pageResIds), titles)

        inputSubject = this.findViewById(R.id.base_note_make_view_subject)
        inputSubject?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // A null or empty text hides the clear button. Any text shows it.
                removeSubject?.visibility = if (editable?.isEmpty() != false) View.INVISIBLE else View.VISIBLE
            }
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        removeSubject = this.findViewById(R.id.base_note_make_view_subject_remove)

        // Must run before setEventClick, which subscribes to this.reactor.action.
        this.createReactor(EventReactor())

        setEventClick(R.id.base_note_make_view_subject_remove)
        setEventClick(R.id.base_note_make_view_close)
        setEventClick(R.id.base_note_make_view_add)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // A touch that starts outside the focused title field takes its focus and closes the
        // keyboard. The event is still dispatched normally afterwards.
        if (ev?.action == MotionEvent.ACTION_DOWN && inputSubject.isFocused) {
            val outRect = Rect()
            inputSubject.getGlobalVisibleRect(outRect)
            if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                inputSubject.clearFocus()
                (this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(this.windowToken, 0)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Any visibility change, of this view or an ancestor, scrolls the form back to the top.
        val scroll: ScrollView = this.findViewById(R.id.base_note_make_view_scroll)
        scroll.fullScroll(ScrollView.FOCUS_UP)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Consuming every touch that no child handled keeps it from reaching views behind the
        // form.
        return true
    }
}
