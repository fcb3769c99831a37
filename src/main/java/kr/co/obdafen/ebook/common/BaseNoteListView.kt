/*
 * A horizontal RecyclerView of thumbnail items, optionally captioned, in which a click selects one
 * item. Each time an item is bound, its view gets a throttled click subscription that sends
 * ClickAction(position) to the EventReactor. bind() watches the reactor's state and toggles the
 * item whose eventId arrives, clearing every other item. Both constructors run initView, so the
 * reactor and adapter exist before setItems, toggleItem or getSelectedIndex cast the adapter to
 * ListAdapter.
 */
package kr.co.obdafen.ebook.common

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.disposables.Disposable

import java.util.concurrent.TimeUnit

import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.reactorkit.ReactorView

class BaseNoteListView : RecyclerView, ReactorView<EventReactor> {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
    }


    /**
     * Every row uses the single viewType held here, so it must be set before rows are bound;
     * onItemClick runs on every bind with the row's root view and position.
     */
    class ListAdapter(private val onItemClick: (View, Int) -> Unit) : RecyclerView.Adapter<ListAdapter.ItemViewHolder>() {
        var items = ArrayList<EBookInfoItem>()
        var viewType = 0

        override fun getItemViewType(position: Int): Int {
            return viewType
        }


        override fun getItemCount() : Int {
            return items.size
        }

        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val rootView = itemView

            val thumbView: ImageView = itemView.findViewById(R.id.base_note_list_view_item_thumb)
            val selectView: ImageView = itemView.findViewById(R.id.base_note_list_view_item_select)
            /**
             * Nullable so a layout without this id still binds; onBindViewHolder then skips the
             * caption.
             */
            val nameView: TextView? = itemView.findViewById(R.id.base_note_list_view_item_name)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = items[position]
            // INVISIBLE rather than GONE keeps the marker's space, so the thumbnail does not shift
            // when selection changes.
            holder.selectView.visibility = if (item.checked) View.VISIBLE else View.INVISIBLE

            val thumbnail = item.thumbnail
            if (thumbnail != null) {
                holder.thumbView.setImageBitmap(thumbnail)
            }

            if (holder.nameView != null) {
                val thumbName = item.thumbName
                var visibility = View.VISIBLE
                // A null or empty name hides the caption entirely (GONE).
                if (thumbName == null || thumbName.isEmpty()) {
                    visibility = View.GONE
                }
                holder.nameView.visibility = visibility
                holder.nameView.text = item.thumbName
            }

            // Runs on every bind, including recycled holders, so the click subscription always
            // carries the holder's current position.
            onItemClick.invoke(holder.rootView, holder.bindingAdapterPosition)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            // 0 picks the plain layout; any other value picks the captioned one.
            val layoutId = if (viewType == 0) {
                R.layout.base_note_list_view_item
            } else {
                R.layout.base_note_list_view_item_with_name
            }
            val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            return ItemViewHolder(view)
        }
    }

    data class EBookInfoItem(
        var checked: Boolean,
        var thumbnail: Bitmap?,
        var thumbName: String?
    )

    fun initView() {
        createReactor(EventReactor())

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        this.layoutManager = layoutManager
        adapter = ListAdapter { view, pos ->
            (view.tag as? Disposable)?.let { disposables.remove(it) }
            val disposable = view.clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .map { EventReactor.Action2.ClickAction(pos) }
                .subscribe(this.reactor!!.action)
            view.tag = disposable
            disposables.add(disposable)
        }
        foregroundGravity = Gravity.CENTER_VERTICAL
    }

    /**
     * Returns the first checked index, or -1 when nothing is checked or the list is empty; after
     * the placeholder fill this gives 3.
     */
    fun getSelectedIndex() : Int {
        val adapter = adapter as ListAdapter
        if (adapter.items.isNotEmpty()) {
            adapter.items.forEachIndexed { index, item ->
                if (item.checked) {
                    return index
                }
            }
        }
        return -1
    }

    override fun bind(reactor: EventReactor) {
        // Held weakly so the subscription does not keep the view alive
        val weakthis by WeakDelegate(this)

        val disposable = reactor.state
            .map { it.eventId }
            .distinctUntilChanged()
            .filter { eventId -> eventId >= 0 }
            .subscribe { eventId -> weakthis?.toggleItem(eventId) }
        disposables.add(disposable)
    }

    fun toggleItem(pos: Int) {
        val adapter = adapter as ListAdapter

        val items = adapter.items
        // The target item flips and all others are cleared: pos 2 on [F,T,F] gives [F,F,T], and
        // pos 1 on [F,T,F] gives [F,F,F].
        for ((index, item) in items.withIndex()) {
            if (index == pos) {
                items[index].checked = !items[index].checked
            } else {
                item.checked = false
            }
        }

        // Any number of rows may change, so the whole list is refreshed.
        adapter.notifyDataSetChanged()
    }

    fun setItems(thumbnailList: ArrayList<Bitmap?>, nameList: Array<String>?) {
        val adapter = adapter as ListAdapter

        // Items are appended to any existing ones; an empty input adds nine blank placeholders
        // with index 3 checked and leaves viewType unchanged.
        if (thumbnailList.isEmpty()) {
            // Placeholder items when no thumbnails are given
            adapter.items.add(EBookInfoItem(checked = false, thumbnail = null, thumbName = null))
            adapter.items.add(EBookInfoItem(checked = false, thumbnail = null, thumbName = null))
            adapter.items.add(EBookInfoItem(checked = false, thumbnail = null, thumbName = null))
            adapter.items.add(EBookInfoItem(checked = true, thumbnail = null, thumbName = null))
            adapter.items.add(EBookInfoItem(checked = false, thumbnail = null, thumbName = null))
            adapter.items.add(EBookInfoItem(checked = false, thumbnail = null, thumbName = null))
            adapter.items.add(EBookInfoItem(checked = false, thumbnail = null, thumbName = null))
            adapter.items.add(EBookInfoItem(checked = false, thumbnail = null, thumbName = null))
            adapter.items.add(EBookInfoItem(checked = false, thumbnail = null, thumbName = null))

        } else {
            // Captions are used only when nameList is non-null and non-empty, and then nameList
            // must be at least as long as thumbnailList, since each thumbnail reads
            // nameList[index].
            adapter.viewType = if ((nameList.isNullOrEmpty())) 0 else 1
            thumbnailList.forEachIndexed { index, bitmap ->
                adapter.items.add(
                    EBookInfoItem(
                        checked = false,
                        thumbnail = bitmap,
                        thumbName = if (adapter.viewType == 1) nameList!![index] else null)
                )
            }
        }
        adapter.notifyDataSetChanged()
    }
}
