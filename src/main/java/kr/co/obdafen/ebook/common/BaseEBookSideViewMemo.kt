/*
 * Shows the e-book's memos in a vertical RecyclerView side panel and turns taps into actions sent
 * to an EbookViewReactor. Both constructors run initView, which builds the adapter and wires the
 * throttled click streams. bind must run afterwards, because until then reactor is null and every
 * tap is dropped. bind subscribes to the state's memo list, and MemoListUpdater swaps that list
 * into the adapter. Tapping a row asks to go to its page, the remove button asks to delete that
 * memo, and erase-all asks to delete with MemoItem(-1).
 */
package kr.co.obdafen.ebook.common

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kr.co.obdafen.ebook.R

class BaseEBookSideViewMemo : LinearLayout {

    companion object {
        /**
         * Thumbnails chosen by MemoItem.colorIndex, so a valid index is 0 to 2.
         */
        internal val memoIcons = arrayOf(
            R.drawable.img_memo_icon_yl,
            R.drawable.img_memo_icon_bl,
            R.drawable.img_memo_icon_pp
        )
    }

    /**
     * A row of the list: when selected is true the row shows the indicator and page text and hides
     * the memo container; when it is false the memo's subject and content are shown.
     */
    class MemoItem {
        var selected: Boolean
        var colorIndex: Int
        var label: String?
        var subject: String?
        var content: String?
        var page: Int

        /**
         * Page-only row: selected is true and colorIndex is -1, so the bound thumbnail is cleared.
         * Erase-all sends MemoItem(-1) through this constructor.
         */
        constructor(page: Int) {
            this.selected = true
            this.colorIndex = -1
            this.label = ""
            this.subject = ""
            this.content = ""
            this.page = page
        }

        /** No item (page 0): the state's value when no memo is to be deleted. */
        constructor() : this(0)

        /**
         * Memo row: selected is false and the first icon (index 0) is used.
         */
        constructor(page: Int, label: String?, subject: String?, content: String?) {
            this.selected = false
            this.colorIndex = 0
            this.label = label
            this.subject = subject
            this.content = content
            this.page = page
        }
    }

    /**
     * On every bind it calls the two callbacks, passing the row view with its page and the remove
     * button with its item.
     */
    class Adapter(
        private val onPageClick: (view: View, page: Int) -> Unit,
        private val onItemClick: (view: View, item: MemoItem) -> Unit
    ) : RecyclerView.Adapter<Adapter.ViewHolder>() {
        inner class ViewHolder : RecyclerView.ViewHolder {

            constructor(itemView: View) : super(itemView) {
                this.divider = itemView.findViewById(R.id.base_ebook_side_view_memo_item_page_divider)
                this.indicator =
                    itemView.findViewById(R.id.base_ebook_side_view_memo_item_indicator)
                this.pageText = itemView.findViewById(R.id.base_ebook_side_view_memo_item_page)
                this.container =
                    itemView.findViewById(R.id.base_ebook_side_view_memo_item_container)
                this.thumb = itemView.findViewById(R.id.base_ebook_side_view_memo_item_thumb)
                this.removeButton =
                    itemView.findViewById(R.id.base_ebook_view_left_side_search_value_remove)
                this.subjectText =
                    itemView.findViewById(R.id.base_ebook_side_view_memo_item_subject)
                this.contentText =
                    itemView.findViewById(R.id.base_ebook_side_view_memo_item_content)
            }

            internal val divider: View
            internal val indicator: LinearLayout
            internal val pageText: TextView
            internal val container: LinearLayout
            internal val thumb: ImageView
            internal val removeButton: ImageButton
            internal val subjectText: TextView
            internal val contentText: TextView
        }

        /**
         * Replaced as a whole by MemoListUpdater and followed by notifyDataSetChanged, never
         * edited in place here.
         */
        internal var items: ArrayList<MemoItem> = ArrayList<MemoItem>()

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item: MemoItem = items[position]
            // Selected rows are set not clickable; memo rows stay clickable.
            holder.itemView.isClickable = item.selected.not()
            // The divider appears only on selected rows below the top, e.g. a selected row at
            // position 0 has none, at position 3 it has one.
            holder.divider.visibility =
                if (position == 0 || !item.selected) View.GONE else View.VISIBLE
            holder.indicator.visibility = if (item.selected) View.VISIBLE else View.GONE
            holder.container.visibility = if (item.selected) View.GONE else View.VISIBLE
            // A negative index clears the image; an index above 2 would fall outside memoIcons.
            if (item.colorIndex >= 0) {
                holder.thumb.setImageResource(memoIcons[item.colorIndex])
            } else {
                holder.thumb.setImageDrawable(null)
            }
            // Page 12 renders as "12 " followed by the localized page string.
            holder.pageText.text =
                "${item.page} ${holder.itemView.resources.getString(R.string.base_ebook_view_left_side_page)}"
            // Empty or null subject and content show blank text.
            if (!item.subject.isNullOrEmpty()) {
                holder.subjectText.text = item.subject
            } else {
                holder.subjectText.text = ""
            }
            if (!item.content.isNullOrEmpty()) {
                holder.contentText.text = item.content
            } else {
                holder.contentText.text = ""
            }
            // Each call subscribes a new 500 ms-throttled click stream on the given view.
            this.onPageClick(holder.itemView, item.page)
            this.onItemClick(holder.removeButton, item)
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // viewType carries the layout resource id from getItemViewType, so it is inflated
            // directly.
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return this.items.size
        }

        /**
         * Every row uses the same layout, and its id doubles as the view type.
         */
        override fun getItemViewType(position: Int): Int {
            return R.layout.base_ebook_side_view_memo_item
        }
    }

    lateinit var listView: RecyclerView

    lateinit var listAdapter: Adapter

    /**
     * Set by bind; held so the caller's subscriptions can be reached from the view.
     */
    var disposables: CompositeDisposable? = null

    /**
     * Stays null until bind, and every click handler checks it before sending an action.
     */
    var reactor: EbookViewReactor? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyless: Int) :
            super(context, attrs, defStyless) {
        this.initView()
    }

    @SuppressLint("CheckResult")
    private fun setEventClick(rid: Int) {
        this.findViewById<View>(rid)?.let {
            // Held weakly so the click subscription does not keep the view alive.
            val weakthis: BaseEBookSideViewMemo? by WeakReferenceDelegate(this)
            // throttleFirst lets the first click through and ignores further clicks for 500 ms.
            it.clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe {
                    weakthis?.let { that ->
                        if (rid == R.id.base_ebook_side_view_memo_erase_all) {
                            that.reactor?.let { reactor ->
                                if (that.listAdapter.items.size > 0) {
                                    reactor.action.accept(
                                        EbookViewReactor.EbookViewAction.RequestDeleteMemoAction(
                                            MemoItem(-1)
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
        }
    }

    fun initView() {
        // The layout is inflated into this view, so the list can only be looked up after this
        // call.
        View.inflate(this.context, R.layout.base_ebook_side_view_memo, this)
        this.listView = findViewById(R.id.base_ebook_side_view_memo_list)
        val weakthis: BaseEBookSideViewMemo? by WeakReferenceDelegate(this)
        // Both callbacks check the weak reference and the reactor, so taps after the view is gone
        // or before bind send nothing.
        this.listAdapter = Adapter(
            onPageClick = { view, page ->
                view.clicks().throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe {
                    weakthis?.let {
                        it.reactor?.action?.accept(EbookViewReactor.EbookViewAction.RequestGotoPageAction(page))
                    }
                }
            },
            onItemClick = { view, item ->
                view.clicks().throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe {
                    weakthis?.let {
                        it.reactor?.action?.accept(EbookViewReactor.EbookViewAction.RequestDeleteMemoAction(item))
                    }
                }
            }
        )
        this.listView.let { listView ->
            listView.adapter = this.listAdapter
            val layoutManager = LinearLayoutManager(listView.context)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            listView.layoutManager = layoutManager
        }
        // Wired after listAdapter is assigned, because the erase-all handler reads
        // listAdapter.items.
        setEventClick(R.id.base_ebook_side_view_memo_erase_all)
    }

    /**
     * Connects the view to the reactor: every new memo list in the state replaces the list's rows.
     */
    fun bind(reactor: EbookViewReactor, disposables: CompositeDisposable) {
        this.reactor = reactor
        this.disposables = disposables
        // distinctUntilChanged drops states whose memo list equals the previous one, so the
        // adapter only refreshes on a changed list; the subscription is owned by the caller's
        // disposables.
        disposables.add(
            reactor.state.map(MemoListSelector()).distinctUntilChanged()
                .subscribe(MemoListUpdater(WeakReferenceDelegate(this)))
        )
    }

}
