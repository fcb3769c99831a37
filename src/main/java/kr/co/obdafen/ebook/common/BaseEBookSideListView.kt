/*
 * Shows a book's bookmarks as a swipeable side list and turns taps on rows into position events.
 * setData maps BookmarkInfo bookmarks into SideItem rows and submits a copy to SwipeListAdapter.
 * Each bind hands the row and its delete view back to this view, which subscribes throttled clicks
 * that emit to selectdItem or, for a revealed row, to deleteIndex. SwipeCallback, attached through
 * ItemTouchHelper, draws a left swipe clamped to the delete view's width. When ItemTouchHelper
 * asks for the swipe threshold, it stores whether the row passed escapeWidth in the item's mutable
 * checked flag, which the adapter reads on rebind to keep the delete view open.
 */
package kr.co.obdafen.ebook.common

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.plusAssign
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.model.BookmarkInfo
import kr.co.obdafen.ebook.reactorkit.ReactorView
import reactive.Subject

class BaseEBookSideListView : RecyclerView, ReactorView<FileListReactor> {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Assigned in initView, which runs from init, so it is set before setData can be called.
     */
    lateinit var swipeListAdapter: SwipeListAdapter

    /**
     * Reused on every setData call; the adapter only ever receives copies of it.
     */
    private val sideItems = arrayListOf<SideItem>()
    /**
     * Emits the position of a row whose delete view was tapped while that row was swiped open.
     */
    val deleteIndex = Subject<Int>(-1)
    /**
     * Emits the position a row had when it was last bound, each time that row is tapped.
     */
    val selectdItem = Subject<Int>(-1)
    /**
     * Keyed by view, so a recycled row holds one click subscription no matter how often it is
     * rebound.
     */
    private val rowClickDisposables = HashMap<View, Disposable>()

    // Disposing a clicks() subscription clears the view's click listener, so the old one goes
    // before the new one is set.
    private fun trackRowClick(view: View, subscribe: () -> Disposable) {
        // disposables takes += from rxkotlin, so it is a CompositeDisposable, and remove also
        // disposes the old subscription.
        rowClickDisposables.remove(view)?.let { disposables.remove(it) }
        val disposable = subscribe()
        rowClickDisposables[view] = disposable
        disposables += disposable
    }

    /**
     * Runs after whichever constructor was used, so both get the same reactor, adapter and swipe
     * handling.
     */
    init {
        initView()
    }

    override fun bind(reactor: FileListReactor) {
    }

    fun initView() {
        // create Reactor
        createReactor(FileListReactor())

        // 200f is only a starting value: getMovementFlags replaces escapeWidth with the delete
        // view's width when a swipe begins.
        val swipeCallback = SwipeCallback().apply { escapeWidth = 200f }
        val touchHelper = ItemTouchHelper(swipeCallback)
        touchHelper.attachToRecyclerView(this)

        val weakthis by WeakDelegate(this)

        // The adapter calls these lambdas on every bind. The outer view owns the click
        // subscriptions, while the adapter only supplies the view and its position.
        swipeListAdapter = SwipeListAdapter(longClick = {
        }, { view, index ->
            trackRowClick(view) { view.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
                // The index is fixed at bind time. If a shorter list was submitted since then, for
                // example 3 rows cut to 2 with index 2 still bound, the tap is dropped.
                if (index < 0 || index >= (weakthis?.swipeListAdapter?.currentList?.size
                        ?: 0)
                ) return@subscribe
                // Only a row whose checked flag is set, that is one swiped open past escapeWidth,
                // can ask for deletion.
                weakthis?.let { wThis ->
                    if (wThis.swipeListAdapter.currentList[index].checked) {
                        deleteIndex.onNext(index)
                    }
                }
            } }
        }, { view, index ->
            trackRowClick(view) { view.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
                // Unlike the delete path, this index is emitted without a bounds check.
                selectdItem.onNext(index)
            } }
        })
        this.adapter = swipeListAdapter
        this.layoutManager = LinearLayoutManager(context)
        this.setOnTouchListener(SwipeTouchListener(swipeCallback, this))
        (this.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
    }

    /**
     * A null or empty bookmarks list gives an empty adapter list. Each row starts unchecked, so
     * any open delete view is closed by the forced rebind.
     */
    fun setData(bookmarkInfo: BookmarkInfo) {
        sideItems.clear()
        bookmarkInfo.bookMarks?.let { _data ->
            if (_data.isNotEmpty()) {
                // Copies each bookmark's pageNo and text into a new SideItem in the same order.
                val iterator = _data.iterator()
                while (iterator.hasNext()) {
                    val s = iterator.next()
                    sideItems.add(SideItem(page = s.pageNo, checked = false, text = s.text))
                }

            }
        }
        // A copy is submitted, so clearing sideItems on the next call never changes the list the
        // adapter holds.
        // This forces a full rebind even when the diff sees the items as unchanged, since checked
        // is not compared.
        swipeListAdapter.submitList(sideItems.toList()) {
            swipeListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * checked is a var because SwipeCallback changes it in place on items already inside the
     * adapter's list.
     */
    data class SideItem(
        val page: Int,
        var checked: Boolean,
        val text: String,
        val imgUrl: String = ""
    ) {
        /**
         * Gives a no-argument constructor that produces page 0, unchecked, with empty strings.
         */
        constructor() : this(0, false, "", "")
    }


    class SwipeListAdapter(
        private val longClick: () -> Unit,
        private val deleteAction: (View, Int) -> Unit,
        private val clickAction: (View, Int) -> Unit
    ) : ListAdapter<SideItem, SwipeListAdapter.DataViewHolder>(DiffCallback) {
        /**
         * ownerAdapter lets SwipeCallback reach the adapter's currentList starting from nothing
         * but the view holder.
         */
        inner class DataViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            // the adapter that created this holder
            val ownerAdapter: SwipeListAdapter
                get() = this@SwipeListAdapter
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.base_ebook_side_view_list_item, parent, false)
            return DataViewHolder(view)
        }

        override fun onBindViewHolder(holder: DataViewHolder, position: Int) {
            val item: SideItem = getItem(position)
            val text = holder.itemView.findViewById<TextView>(R.id.base_side_item_view_text)
            text.text = item.text

            val page = holder.itemView.findViewById<TextView>(R.id.base_side_item_view_page)
            // Page 12, for example, shows as "12p".
            page.text = "${item.page}p"

            val swipeView = holder.itemView.findViewById<LinearLayout>(R.id.base_side_swipe_view)
            val delView = holder.itemView.findViewById<View>(R.id.base_side_erase_item_view)


            // Keeps a checked row open on rebind by shifting it left by the delete view's width. A
            // width of 180 gives a translationX of -180.
            swipeView.translationX = if (item.checked) delView.width.toFloat() * -1f else 0f
            holder.itemView.setOnLongClickListener(
                ItemLongClickListener(
                    holder,
                    longClick
                )
            )
            // Both callbacks get the bind-time position, which is the index checked later in the
            // click handlers.
            deleteAction(delView, position)
            clickAction(holder.itemView, position)
        }


        /**
         * Rows count as the same item when their text matches, so two bookmarks with equal text
         * are matched as one identity. Only page is compared for content, so a change to checked
         * never counts as a change.
         */
        object DiffCallback : DiffUtil.ItemCallback<SideItem>() {
            override fun areItemsTheSame(
                oldItem: SideItem,
                newItem: SideItem
            ): Boolean {
                return oldItem.text == newItem.text
            }

            override fun areContentsTheSame(
                oldItem: SideItem,
                newItem: SideItem
            ): Boolean {
                return oldItem.page == newItem.page
            }
        }
    }

    /**
     * swipeOffset is written in onChildDraw, read in getSwipeThreshold and reset in clearView, so
     * the threshold check sees the last drawn offset.
     */
    class SwipeCallback : ItemTouchHelper.Callback() {
        private var swipeOffset = 0f

        var lastPosition: Int? = null
        var selectedPosition: Int? = null
        var escapeWidth = 0f

        /**
         * The cast throws for any holder that is not a DataViewHolder.
         */
        fun getSwipeView(viewHolder: RecyclerView.ViewHolder): View {
            return (viewHolder as SwipeListAdapter.DataViewHolder).itemView.findViewById<View>(R.id.base_side_swipe_view)
        }

        /**
         * Undoes onChildDraw: it restores the saved elevation, clears the tag so the next swipe
         * saves again, and zeroes the translation.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            swipeOffset = 0f

            val itemView = getSwipeView(viewHolder)
            val prevElevation =
                itemView.getTag(R.id.item_touch_helper_previous_elevation) as? Float

            if (prevElevation != null) {
                ViewCompat.setElevation(itemView, prevElevation)
            }
            itemView.setTag(R.id.item_touch_helper_previous_elevation, null)
            itemView.translationX = 0f
            itemView.translationY = 0f
            lastPosition = viewHolder.bindingAdapterPosition
        }

        /**
         * Only swipes in both directions are allowed, with no drag flags, so onMove is never
         * reached through a drag.
         */
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            //삭제 버튼을 누를수있는 너비 계산
            val delView = (getSwipeView(viewHolder).parent as ViewGroup).let {
                it.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.base_side_erase_item_view)
            }
            escapeWidth = delView.width.toFloat()
            return makeMovementFlags(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
        }

        /**
         * Raising the fling speed tenfold makes a fast flick much less likely to count as a
         * completed swipe.
         */
        override fun getSwipeEscapeVelocity(defaultValue: Float): Float {
            return defaultValue * 10
        }

        /**
         * Checked becomes true once the row is drawn at least escapeWidth to the left. With
         * escapeWidth 180, an offset of -180 sets it and -120 clears it.
         */
        override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
            val swipeVal = swipeOffset <= -escapeWidth

            //스와이프 처리시 뷰홀더의 아이템 데이터의 체크 여부를 적용(삭제버튼 노출용)
            (viewHolder as SwipeListAdapter.DataViewHolder).let {
                it.ownerAdapter.let {
                    it.currentList[viewHolder.bindingAdapterPosition].checked = swipeVal
                }
            }

            // A threshold of 2f would need a drag of twice the row width before ItemTouchHelper
            // counts it as swiped.
            return 2f
        }

        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                val itemView = getSwipeView(viewHolder)

                // A row already open shows as isAdded, which changes how dX is turned into an
                // offset.
                val isAdded = (viewHolder as SwipeListAdapter.DataViewHolder).let {
                    it.ownerAdapter.currentList[viewHolder.bindingAdapterPosition].checked
                }

                val delView = (itemView.parent as ViewGroup).let {
                    it.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.base_side_erase_item_view)
                }
                val maxSwipe = -delView.width.toFloat()
                // If the row is open and the finger is down, the drag starts from -escapeWidth;
                // once released it holds at -escapeWidth; a closed row follows dX. For example,
                // open, active, dX 50 and escapeWidth 180 give -130.
                val xOffset =
                    if (isAdded) if (isCurrentlyActive) dX - escapeWidth else -escapeWidth else dX
                // Clamped between -delete width and 0, so right swipes stop at 0 and left swipes
                // stop where the delete view is fully shown.
                swipeOffset = min(max(maxSwipe, xOffset), 0f)

                val yOffset = dY

                // While the finger is down, the row is lifted one unit above the highest sibling.
                // Its earlier elevation is saved in the tag only once, so clearView can put it
                // back.
                if (isCurrentlyActive) {
                    var prevElevation =
                        itemView.getTag(R.id.item_touch_helper_previous_elevation) as? Float
                    if (prevElevation == null) {
                        prevElevation = ViewCompat.getElevation(itemView)

                        val childCount = recyclerView.childCount
                        var maxElevation = 0f
                        for (i in 0 until childCount) {
                            val child = recyclerView.getChildAt(i)
                            if (child === itemView) continue

                            val elevation = ViewCompat.getElevation(child)
                            if (elevation > maxElevation) {
                                maxElevation = elevation
                            }
                        }
                        ViewCompat.setElevation(itemView, maxElevation + 1f)
                        itemView.setTag(
                            R.id.item_touch_helper_previous_elevation,
                            prevElevation
                        )
                    }
                }
                itemView.translationX = swipeOffset
                itemView.translationY = yOffset
            }
        }

        /**
         * Returning false means rows are never reordered.
         */
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            return false
        }

        /**
         * viewHolder is null when a swipe ends, so only the start of a swipe records a position.
         */
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            if (viewHolder != null) {
                selectedPosition = viewHolder.bindingAdapterPosition
                getSwipeView(viewHolder)
            }
        }

        /**
         * Nothing is removed here; in this code a deletion is only signalled through the delete
         * view's click and deleteIndex.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }
    }
}
