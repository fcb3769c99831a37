/*
 * Shows a vertical list of page thumbnails for an e-book viewer and links it to an
 * EbookViewReactor. initView builds a RecyclerView with a PageListAdapter and gives it two
 * callbacks: a tap sends a go-to-page action, and binding a row asks the reactor for a thumbnail
 * on a background thread. bind subscribes to reactor state, so page changes post a
 * SideViewRefreshRunnable and page-count changes resize the list. Until bind runs, reactor is null
 * and taps and thumbnail requests do nothing. Pages are 1-based and adapter positions 0-based, so
 * each conversion adds one.
 */
package kr.co.obdafen.ebook.common

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.util.Size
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
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.model.ThumbnailInfo

class BaseEBookSideViewPage : LinearLayout {
  lateinit var listView: RecyclerView
  lateinit var listAdapter: PageListAdapter

  /**
   * Set only by bind, and read by both adapter callbacks when an event fires, not when they are
   * created.
   */
  var reactor: EbookViewReactor? = null
  var disposables: CompositeDisposable? = null

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    initView()
  }

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    initView()
  }

  // ===== Public =====

  /**
   * 뷰를 리액터에 바인딩
   *
   * @param reactor MVI Model
   * @param disposable 보관할 disposables
   */
  fun bind(reactor: EbookViewReactor, disposable: CompositeDisposable? = null) {
    this.reactor = reactor
    this.disposables = disposable

    val weakthis by WeakReferenceDelegate(this)

    // Shared states
    disposable?.add(reactor.state
      .map { it.page }
      .filter { page -> page > 0 }
      .subscribe { page ->
        weakthis?.let { view ->
          if (view.listAdapter != null) {
            // Only pages above zero get here, and the refresh runs later on the view's message
            // queue, not inside the subscriber.
            view.post(SideViewRefreshRunnable(view, page))
          }
        }
      })

    // UI states
    disposable?.add(reactor.state
      .map { it.pageCount }
      .distinctUntilChanged()
      .filter { page -> page > 0 }
      .subscribe { page ->
        weakthis?.let { view ->
          if (view.listAdapter != null) {
            // pageCount is stored before the refresh is posted. Because of distinctUntilChanged,
            // counts 10, 10, 12 cause only two refreshes.
            view.listAdapter.pageCount = page
            view.post { view.listAdapter.notifyDataSetChanged() }
          }
        }
      })
  }

  // ===== Private =====

  private fun initView() {
    // 메인 뷰 생성
    listView = RecyclerView(context, null)
    this.addView(listView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))

    // 클리션 액션용 Weak ref
    val weakthis by WeakReferenceDelegate(this)

    // 페이지 목록 구성
    listAdapter = PageListAdapter(
      { view, page ->
        view.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
          .subscribe {
            weakthis?.apply {
              // 현재 페이지가 아닐 때만 이동 요청
              if (reactor != null && listAdapter.selectedPage != page) {
                reactor!!.action.accept(EbookViewReactor.EbookViewAction.RequestGotoPageAction(page))
              }
            }
          }
      },
      { page, _, view ->
        view.tag = page

        // 썸네일 요청은 별도 스레드에서 수행
        thread {
          // Thumbnail bounds come from dimension resources, truncated to whole pixels by toInt.
          val maxSize = Size(
            resources.getDimension(R.dimen.base_ebook_side_view_page_item_thumb_bg_width).toInt(),
            resources.getDimension(R.dimen.base_ebook_side_view_page_item_thumb_bg_height).toInt()
          )

          val thumbInfo = BasePDFView.MemoIconInfo(
            page,
            maxSize,
            view
          )

          reactor?.action?.accept(EbookViewReactor.EbookViewAction.RequestThumbnailAction(thumbInfo))
        }
      }
    )

    listView.apply {
      adapter = listAdapter
      layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }
  }

  /**
   * Holds no list of items: the row count is pageCount, and each row's content comes from its
   * position alone.
   */
  class PageListAdapter(private val onPageClick: (View, Int) -> Unit, private val onThumbnailRequest: (Int, ThumbnailInfo?, ImageView) -> Unit) : RecyclerView.Adapter<PageListAdapter.PageViewHolder>() {
    // UI states
    var selectedPage = 0
    var pageCount = 0

    // List resources
    var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
      this.recyclerView = recyclerView
    }

    override fun getItemViewType(position: Int): Int {
      return R.layout.base_ebook_side_view_page_item
    }

    override fun getItemCount(): Int {
      return pageCount
    }

    override fun getItemId(position: Int): Long {
      // Position 0 gets id 1, so ids match the 1-based page numbers.
      return position.toLong() + 1 // position + 1 -> 1부터 시작인 페이지
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
      val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
      return PageViewHolder(view)
    }

    override fun onBindViewHolder(holder: PageViewHolder, displayPosition: Int) {
      // Display position 0 is page 1.
      val page = displayPosition + 1

      holder.pageText.text = page.toString()
      holder.thumbnail.visibility = View.VISIBLE

      // 썸네일 normal state
      holder.thumbnail.apply {
        // True when the ImageView holds no BitmapDrawable or its bitmap is missing or recycled. A
        // row that still has a live bitmap is therefore not requested again on rebind.
        val needUpdate = run {
          val drawable = this.drawable

          if (drawable is BitmapDrawable) {
            drawable.bitmap == null || drawable.bitmap?.isRecycled == true
          } else {
            true
          }
        }

        if (needUpdate) {
          // Sends a null ThumbnailInfo; the reactor receives only the page, the size bounds and
          // the target view.
          onThumbnailRequest(page, null, holder.thumbnail)
        }
      }

      holder.applyPageColors()

      // 클릭시 페이지 변경 요청
      onPageClick(holder.itemRoot, page)
    }

    /**
     * Recycles the bitmap and clears the image, so the next onBindViewHolder for this holder sees
     * no bitmap and requests a fresh thumbnail.
     */
    override fun onViewRecycled(holder: PageViewHolder) {
      holder.thumbnail.run {
        val drawable = this.drawable

        if (drawable is BitmapDrawable) {
          val b = drawable.bitmap

          if (b != null && !b.isRecycled) {
            b.recycle()
            drawable.callback = null
            this.setImageBitmap(null)
          }
        }
      }

    }

    inner class PageViewHolder(val itemRoot: View) : RecyclerView.ViewHolder(itemRoot) {
      val thumbBackground: LinearLayout = itemView.findViewById(R.id.base_ebook_side_view_page_item_thumb_bg)
      val thumbnail: ImageView = itemView.findViewById(R.id.base_ebook_side_view_page_item_thumb)
      val pageText: TextView = itemView.findViewById(R.id.base_ebook_side_view_page_item_page)

      // 현재 페이지 반영 styling
      fun applyPageColors() {
        // Uses the position within this adapter. With selectedPage 3, the row at position 2 gets
        // the red color for both text and background, and every other row gets black text on the
        // default background.
        val position = bindingAdapterPosition

        var textColor = itemRoot.resources.getColor(R.color.black, null)
        var bgColor = itemRoot.resources.getColor(R.color.ebook_side_page_bg_color, null)

        if (position + 1 == selectedPage) {
          textColor = itemRoot.resources.getColor(R.color.ebook_side_page_color_red, null)
          bgColor = textColor
        }

        pageText.setTextColor(textColor)
        thumbBackground.setBackgroundColor(bgColor)
      }
    }
  }
}
