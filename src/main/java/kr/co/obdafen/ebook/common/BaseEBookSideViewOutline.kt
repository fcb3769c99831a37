/*
 * Shows the book's outline as an indented, collapsible list in a side view and turns taps into
 * reactor actions. bind subscribes to the reactor's state and hands each non-null outline root to
 * OutlineAdapter, whose refresh makes getItemCount rebuild the flat list of visible nodes from the
 * tree. onBindViewHolder reads that list, indents and styles each row by level, and wires taps to
 * RequestGotoPageAction with the node's first page. Both constructors run initView, so listView
 * and listAdapter exist before bind is called.
 */
package kr.co.obdafen.ebook.common

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import kr.co.obdafen.ebook.R
import udk.android.reader.pdf.OutlineNode

class BaseEBookSideViewOutline: LinearLayout {

    // reactor
    var reactor: EbookViewReactor? = null
    /**
     * Container owned by the caller; setEventClick adds to it with !!, so it must be set before
     * that runs, while bind skips adding when it is null.
     */
    var disposables: CompositeDisposable? = null
    private var outlineDisposable: Disposable? = null

    lateinit var listView: RecyclerView
    lateinit var listAdapter: OutlineAdapter


    /**
     * 생성자
     */
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * 이벤트 클릭
     */
    private fun setEventClick(id: Int) {
        // 리액터가 없거나
        val reactor = this.reactor ?: return

        // 뷰가 없는경우
        val view = this.findViewById<View?>(id) ?: return

        // Taps within 500 ms of a passed tap are dropped; each passed tap becomes an
        // EventClickAction tagged with this view's hashCode and the clicked id, pushed straight
        // into reactor.action.
        view.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
            .map { EbookViewReactor.EbookViewAction.EventClickAction(this.hashCode(), id) }
            .subscribe(reactor.action)
            .let { disposables!!.add(it) }
    }

    /**
     * 화면 초기화
     */
    fun initView() {
        // 목차뷰
        View.inflate(context, R.layout.base_ebook_side_view_outline, this)
        listView = findViewById(R.id.base_ebook_side_view_outline_list)

        // The tap lambda reads the view through this delegate instead of capturing this, and sends
        // nothing when it yields null.
        val weakthis by WeakReferenceDelegate(this)

        // 리스트 아이템 클릭시
        val onItemClick: (View, Int) -> Unit = { view: View, page: Int ->
            view.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    // 페이지로 이동
                    weakthis?.reactor?.action?.accept(EbookViewReactor.EbookViewAction.RequestGotoPageAction(page))
                }
        }

        // 어댑터 지정
        listAdapter = OutlineAdapter(onItemClick)
        listView.adapter = listAdapter

        // 레이어매니저 지정
        val layoutManager = LinearLayoutManager(listView.context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        listView.layoutManager = layoutManager
    }


    /**
     * Flattens an OutlineNode tree into rows; visibleItems is a cache filled lazily from rootItem
     * and cleared on each getItemCount.
     */
    class OutlineAdapter(val itemClickListener: (v: View, page: Int) -> Unit): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Nodes whose level is 2 or more are never listed, so rows only come from levels 0 and 1.
         */
        val maxDepth = 2
        var recyclerView: RecyclerView? = null
        var rootItem: OutlineNode? = null
        var visibleItems = ArrayList<OutlineNode>()

        // 목차뷰홀더
        inner class OutlineViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            val expandIcon: ImageView
            val titleView: TextView
            val containerLayout: LinearLayout

            init {
                expandIcon = view.findViewById<ImageView>(R.id.base_ebook_side_view_outline_item_expand)
                titleView = view.findViewById<TextView>(R.id.base_ebook_side_view_outline_item_title)
                containerLayout = view.findViewById<LinearLayout>(R.id.base_ebook_side_view_outline_item_container)
            }
        }

        // 아이템 개수
        override fun getItemCount(): Int {
            // Clearing here forces a rebuild from rootItem, so a root set by bind shows after
            // notifyDataSetChanged; onBindViewHolder then reuses the rebuilt cache.
            visibleItems.clear()
            val items = structAlignedListFromTreeData()
            return items.size
        }

        // 받는 리사이클 가져오기
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            this.recyclerView = recyclerView
        }

        // 아이템 전개
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as OutlineViewHolder
            val node: OutlineNode = structAlignedListFromTreeData()[position]
            val nodeDepth: Float = node.level.toFloat()
            // Indent grows with depth: a level 1 node gets one depth margin of left padding, a
            // level 0 node gets none.
            val margin = viewHolder.view.context.resources.getDimension(R.dimen.base_ebook_side_view_outline_item_depth_margin) * nodeDepth

            viewHolder.containerLayout.setPadding(margin.toInt(), 0, 0, 0)
            viewHolder.titleView.text = node.title

            // Set font bold for first depth
            if (node.level < 1) {
                viewHolder.titleView.setTypeface(Typeface.DEFAULT_BOLD)
            }
            else {
                viewHolder.titleView.setTypeface(Typeface.DEFAULT)
            }

            // Only expanded nodes show the icon; it shows opened when the node is loaded and
            // closed otherwise.
            viewHolder.expandIcon.setVisibility(if (node.expanded) View.VISIBLE else View.INVISIBLE)

            if (node.expanded) {
                viewHolder.expandIcon.setImageResource(if (node.loaded) R.drawable.img_base_ebook_side_view_outline_opened else R.drawable.img_base_ebook_side_view_outline_closed)
            }
            else {
                viewHolder.expandIcon.setImageDrawable(null)
            }

            // A listener built from this node and adapter replaces the one left on the recycled
            // row at every bind.
            viewHolder.expandIcon.setOnClickListener(OutlineItemClickListener(node, this))

            // 클릭리스너
            if (node.first > 0) {
                // Only nodes with a positive first page get the tap handler; the others have their
                // click listener cleared so a recycled row keeps no earlier handler.
                val page: Int = node.first
                itemClickListener.invoke(viewHolder.view, page)
            }
            else {
                viewHolder.view.setOnClickListener(null)
            }
        }

        // 목록을 만든다
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return OutlineViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.base_ebook_side_view_outline_item, parent, false))
        }

        // 가시아이템으로 묶어준다
        fun structAlignedListFromTreeData(): ArrayList<OutlineNode> {
            if (visibleItems.isEmpty()) {
                visibleItems = ArrayList()
                rootItem?.let { root ->
                    if (root.expanded) {
                        // An expanded root is marked loaded so collectVisibleItems descends into
                        // its children.
                        root.loaded = true
                    }
                    collectVisibleItems(visibleItems, root)
                }
            }

            return visibleItems
        }

        // 가시아이템들 모으는것
        fun collectVisibleItems(visibleList: ArrayList<OutlineNode>, root: OutlineNode) {
            if (root.level >= maxDepth) return
            // A node without a parent, such as the root, is not listed itself; its descendants
            // still can be.
            if (root.parent != null) visibleList.add(root)
            // Children are visited in order only when the node is both expanded and loaded, so a
            // collapsed branch adds just its own row.
            if (root.expanded && root.loaded) {
                for (child in root.children as ArrayList<OutlineNode>) {
                    collectVisibleItems(visibleList, child)
                }
            }
        }
    }


    /**
     * 목차 업데이트
     */
    fun bind(reactor: EbookViewReactor) {
        // The item taps send their page to this reactor.
        this.reactor = reactor
        val weakthis by WeakReferenceDelegate(this)

        // Disposing the previous subscription first keeps a repeated bind from leaving two state
        // streams feeding the adapter.
        outlineDisposable?.dispose()
        outlineDisposable = reactor.state.map { it.outlineRoot }
            .subscribe { root: OutlineNode? ->
                weakthis?.listAdapter?.let { adapter ->
                    root?.let { root ->
                        adapter.rootItem = root
                        // A null root is ignored, so the last outline stays on screen.
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        // The subscription is also added to disposables when that container is set.
        outlineDisposable?.let { disposables?.add(it) }
    }
}
