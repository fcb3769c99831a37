/*
 * Implements the search side panel of the e-book view: a text field, a clear button, a match count
 * and a list of matches with page numbers, highlighted text and thumbnails. User input goes out as
 * actions on the reactor: search text, page jumps, thumbnail requests and clicks. Results come
 * back through the reactor's state stream, which bind subscribes to and copies into SearchAdapter.
 * Both constructors run initView to build the views and adapter, and bind must be called
 * afterwards to attach the reactor and the CompositeDisposable that holds its subscriptions. The
 * adapter calls back into the panel for row clicks and thumbnail loading, so it holds no reactor
 * of its own.
 */
package kr.co.obdafen.ebook.common

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.BackgroundColorSpan
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding4.view.clicks
import com.jakewharton.rxbinding4.widget.editorActionEvents
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.common.EbookViewReactor.EbookViewAction
import kr.co.obdafen.ebook.data.model.ThumbnailInfo

@SuppressLint("ClickableViewAccessibility")
class BaseEBookSideViewSearch: LinearLayout {

    companion object {
        // repeat taps within this window are dropped
        const val THROTTLE_MILLS = 500L
    }

    /**
     * One search match: the page it was found on and the text shown for it in the list.
     */
    class SearchResult(var page: Int, var text: String)

    /**
     * Both stay null until bind runs; the callbacks created in initView read reactor with safe
     * calls, so they do nothing before then.
     */
    var reactor: EbookViewReactor? = null
    var disposables: CompositeDisposable? = null
    lateinit var listView: RecyclerView
    lateinit var listAdapter: SearchAdapter
    lateinit var inputValue: EditText
    lateinit var removeValue: ImageView
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * Turns throttled taps on the view with this id into EventClickAction tagged with this panel's
     * hashCode, so the state subscription in bind can pick out events meant for this panel. It
     * does nothing if reactor is unset or the id is not found, and it needs disposables to be set
     * first.
     */
    private fun setEventClick(@IdRes id: Int) {
        if (reactor != null) {
            val target = findViewById<View>(id)
            if (target != null) {
                disposables!!.add(target.clicks()
                    .throttleFirst(THROTTLE_MILLS, TimeUnit.MILLISECONDS)
                    .map {
                        return@map EbookViewAction.EventClickAction(hashCode(), id)
                    }
                    .subscribe(reactor!!.action)
                )
            }
        }
    }

    /**
     * Attaches the panel to the reactor. disposables is assigned before setEventClick runs at the
     * end because that call dereferences it. Subscriptions reach the view through weakthis and
     * skip their work when it yields null.
     */
    @SuppressLint("CheckResult")
    fun bind(reactor: EbookViewReactor, disposables: CompositeDisposable) {
        this.reactor = reactor
        this.disposables = disposables
        val weakthis by WeakHolder(this)

        disposables.add(
            reactor.state
                .map {
                    return@map Pair(it.eventHashCode, it.eventId)
                }
                .filter { it.first == hashCode() && it.second != 0 }
                .subscribe {
                    // Events from another panel (a different hashCode) and an eventId of 0 have
                    // already been dropped by the filter, so only this panel's clicks reach this
                    // when.
                    when (it.second) {
                        R.id.base_ebook_view_left_side_search_value_remove -> {
                            weakthis?.also{ viewRef ->
                                viewRef.inputValue.text.clear()
                                // SearchTextAction("") is sent only when the state still holds a
                                // non-empty search, so clearing an already empty search emits
                                // nothing.
                                if (viewRef.reactor?.currentState?.searchText?.isNotEmpty() == true) {
                                    viewRef.reactor!!.action.accept(EbookViewAction.SearchTextAction (""))
                                }
                            }
                        }
                    }
                }
        )

        // 검색 결과 목록 -----------------------------------------------------------------------------------------
        disposables.add(
            reactor.state
                .map { it.searchTextResult }
                .distinctUntilChanged()
                .subscribe { items ->
                    weakthis?.also {
                        if (it.listAdapter != null) {
                            // Because of distinctUntilChanged upstream, this runs only when the
                            // result list differs from the previous one, not on every state
                            // emission.
                            val newItems = items
                            it.findViewById<View>(R.id.base_ebook_side_view_search_count).also {
                                (it as TextView).text = newItems.size.toString()
                            }
                            // The highlight query is read from the field's current text, not from
                            // the state, so whatever the field holds when results arrive is what
                            // gets highlighted.
                            it.listAdapter.query = it.inputValue.text.toString()
                            // The list is replaced in full and the whole RecyclerView is redrawn
                            // with notifyDataSetChanged.
                            it.listAdapter.items.clear()
                            it.listAdapter.items.addAll(newItems)
                            it.listAdapter.notifyDataSetChanged()
                        }
                    }
                }
        )

        setEventClick(R.id.base_ebook_view_left_side_search_value_remove)
    }

    @SuppressLint("ClickableViewAccessibility")
    @Suppress("CascadeIf")
    private fun initView() {
        // Inflates the layout into this LinearLayout itself; every findViewById below depends on
        // it.
        inflate(context, R.layout.base_ebook_side_view_search, this)
        listView = findViewById(R.id.base_ebook_side_view_search_list)
        val weakthis by WeakHolder(this)

        // The first callback receives each bound row and its page and turns throttled taps on it
        // into RequestGotoPageAction; the second starts a thumbnail request for a row.
        listAdapter = SearchAdapter({ view, page ->
            view.clicks()
                .throttleFirst(THROTTLE_MILLS, TimeUnit.MILLISECONDS)
                .subscribe {
                    weakthis?.also {
                        it.reactor?.also { reactor ->
                            reactor.action.accept(EbookViewAction.RequestGotoPageAction(page))
                        }
                    }
                }
        },{ page, thumbnailInfo, imageView ->
            imageView.tag = page
            // The ImageView's tag is set to the page before the request is sent. The request is
            // built and sent on a new thread and carries the page, the thumbnail size read from
            // dimension resources and the target ImageView.
            val builder = thread(start = false) {
                val imageSize = Size(
                    resources.getDimension(R.dimen.base_ebook_side_view_search_item_thumbnail_width).toInt(),
                    resources.getDimension(R.dimen.base_ebook_side_view_search_item_thumbnail_height).toInt()
                )
                val info = BasePDFView.MemoIconInfo(page, imageSize, imageView)
                reactor?.action?.accept(EbookViewAction.RequestThumbnailAction(info))

            }
            builder.start()
        })
        listView.adapter = listAdapter
        listView.layoutManager = LinearLayoutManager(listView.context).apply { orientation = RecyclerView.VERTICAL }

        inputValue = findViewById(R.id.base_ebook_view_left_side_search_value)
        removeValue = findViewById(R.id.base_ebook_view_left_side_search_value_remove)
        inputValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
                // The clear button is shown only while the field holds text; INVISIBLE rather than
                // GONE keeps its space in the layout.
                removeValue.visibility = if (!s.isNullOrEmpty()) View.VISIBLE else View.INVISIBLE
            }
        })
        inputValue.editorActionEvents()
            .subscribe { event ->
                weakthis?.also {
                    // Only the keyboard's search key starts a search; other editor actions are
                    // ignored.
                    if (event.actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (it.inputValue != null) {
                            var search = it.inputValue.text.toString()
                            if (search.isNullOrEmpty()) {
                                search = ""
                            }
                            it.reactor?.let { reactor ->
                                reactor.action.accept(EbookViewAction.SearchTextAction(search))
                            }
                            // After the search is sent, focus is cleared and the soft keyboard is
                            // hidden.
                            it.inputValue.clearFocus()
                            val imm =
                                it.context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(it.windowToken, 0)
                        }
                    }
                }
            }

    }

    /**
     * A touch-down outside the focused search field's global visible rectangle clears its focus
     * and hides the keyboard, so tapping elsewhere in the panel dismisses input.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                if (inputValue.isFocused) {
                    val outRect = Rect()
                    inputValue.getGlobalVisibleRect(outRect)
                    if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                        inputValue.clearFocus()
                        val imm =
                            context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(windowToken, 0)
                    }
                }
            }
        }
        // The event is always passed on, so the touch still reaches the children after the
        // keyboard is dismissed.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Shows SearchResult rows, leaving page-jump and thumbnail work to the two callbacks supplied
     * by the panel.
     */
    class SearchAdapter(
        private val onItemClick: (view: View, page: Int) -> Unit,
        private val loadThumbnail: (page: Int, thumbnailInfo: ThumbnailInfo?, imageView: ImageView) -> Unit
    )
        : RecyclerView.Adapter<SearchAdapter.ItemViewHolder>() {

        /**
         * Set by the panel before each refresh; null or empty means no highlight.
         */
        var query: String? = null
        var items = ArrayList<SearchResult>()

        /**
         * The layout id doubles as the view type, so onCreateViewHolder inflates it directly.
         */
        override fun getItemViewType(position: Int): Int = R.layout.base_ebook_side_view_search_item

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            return ItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = items[position]

            // page number
            holder.pageView.text = "${item.page} " + holder.rootView.resources.getString(R.string.base_ebook_view_left_side_page)

            // Only the first occurrence of the query is highlighted, case-sensitive. For the text
            // "the cat sat" and the query "at", start = 5 and end = 7. If the query is absent,
            // indexOf returns -1, setSpan throws and the catch leaves the text plain.
            val spannable = SpannableString.valueOf(item.text)
            if (!query.isNullOrEmpty()) {
                val start = item.text.indexOf(query!!)
                val end = start + query!!.length
                try {
                    spannable.setSpan(BackgroundColorSpan(Color.YELLOW), start, end, 0)
                } catch (_: Throwable) {}
            }

            // content
            holder.textView.text = spannable

            // thumb
            holder.thumbnailView?.also {
                it.visibility = View.VISIBLE
                // A thumbnail is requested only when the ImageView holds no live bitmap, so rows
                // that kept their image skip the request; null is passed for thumbnailInfo.
                val thumb = holder.thumbnailView
                val bitmap = if (thumb != null && thumb.drawable != null && thumb.drawable is BitmapDrawable) {
                    (thumb.drawable as BitmapDrawable).bitmap
                } else {
                    null
                }

                if (bitmap == null || bitmap.isRecycled) {
                    loadThumbnail(item.page, null, holder.thumbnailView)
                }
            }
            // onItemClick runs on every bind and receives the row's root view and page.
            onItemClick.invoke(holder.rootView, item.page)
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {}

        /**
         * When a row is recycled, its bitmap is recycled and the ImageView is emptied, so the
         * check in onBindViewHolder requests a fresh thumbnail the next time the row is bound.
         */
        override fun onViewRecycled(holder: ItemViewHolder) {
            val thumb = holder.thumbnailView
            val bitmap = if (thumb != null && thumb.drawable is BitmapDrawable) {
                (thumb.drawable as BitmapDrawable).bitmap
            } else {
                null
            }
            if (bitmap != null && !bitmap.isRecycled) {
                bitmap.recycle()
                (thumb.drawable as BitmapDrawable).callback = null
                thumb.setImageBitmap(null)
            }
        }

        override fun getItemCount(): Int = items.size

        /**
         * Holds the three views of a row, looked up once when the holder is created.
         */
        inner class ItemViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
            val thumbnailView: ImageView = rootView.findViewById(R.id.base_ebook_side_view_search_item_thumb)
            val pageView: TextView = rootView.findViewById(R.id.base_ebook_side_view_search_item_page)
            val textView: TextView = rootView.findViewById(R.id.base_ebook_side_view_search_item_text)
        }
    }

}
