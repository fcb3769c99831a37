/*
 * Builds a side panel whose top strip holds three custom tabs for the page, memo and bookmark
 * views, plus two more side views (search and outline) that are shown without the strip. Both
 * constructors call initViews, which inflates the layout, creates the tabs and routes tab
 * selection through handleTabSelected so that selectedViewIndex follows the chosen tab.
 * setCurrentItem is the entry point for switching panels by index: it shows or hides the tab
 * strip, selects the matching tab and toggles the two tab-less views.
 */
package kr.co.obdafen.ebook.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import kr.co.obdafen.ebook.R

class BaseEBookSideView : RelativeLayout  {

    /**
     * iconResIds and labelResIds are parallel arrays indexed by tab position 0 to 2, read by
     * createTabView, so both must keep the same order and length as the tabs added in initViews.
     */
    companion object {
        // 0-사이드 페이지  1-사이드 메모장 2- 사이드 책갈피
        val iconResIds = arrayOf(R.drawable.img_ebook_view_btn_page_nor, R.drawable.img_ebook_view_btn_memo_nor, R.drawable.img_ebook_view_btn_bookmark_nor)
        val labelResIds = arrayOf(R.string.base_ebook_view_left_side_page, R.string.base_ebook_view_left_side_memo, R.string.base_ebook_view_left_side_bookmark)

        // 탭 UI 가시성 테이블
        val visibilityTableA = arrayOf(
            arrayOf(false,  false, true),
            arrayOf(false, false, false),
            arrayOf(false, true, false)
        )

        // 탭 UI 가시성 테이블
        val visibilityTableB = arrayOf(
            arrayOf(false, true,  false),
            arrayOf(false, false, false),
            arrayOf(true, false, false)
        )

        /**
         * 탭 선택 처리
         */
        fun handleTabSelected(ebookSideView: BaseEBookSideView, tab :  TabLayout.Tab?) {
            if (tab != null) {
                // Stores the tab position as the current index before the posted task runs, so
                // getCurrentItem already returns the new value.
                ebookSideView.setSeletedViewIndex(tab.position)
                val maxCount = ebookSideView.tabLayout.tabCount
                // TabDividerUpdater is posted to run later on the view's message queue rather than
                // called at once; it receives the last tab index (tabCount - 1, which is 2 with
                // three tabs), the selected tab and this view.
                ebookSideView.post(TabDividerUpdater(maxCount - 1, tab, ebookSideView))
            }
        }
    }

    lateinit var tabContainer : LinearLayout
    lateinit var tabLayout :  TabLayout
    // 선택된 탭 인덱스
    var selectedViewIndex = 0
    // 사이드 메뉴 layout id
    val sideViewIds = arrayOf(R.id.base_ebook_side_view_page, R.id.base_ebook_side_view_memo, R.id.base_ebook_side_view_bookmark,
                                        R.id.base_ebook_side_view_search, R.id.base_ebook_side_view_outline)
    // 풀스크린
    val fullScreenSideViewStartIndex = 3


    fun getCurrentItem() : Int {
        return this.selectedViewIndex
    }

    /**
     * Indexes 0 to 2 keep the tab strip visible and select that tab; 3 and 4 hide the strip and
     * show only their own view. For example, index 4 stores 4, hides the strip, hides view 3 and
     * shows view 4, while index 1 shows the strip, selects tab 1 and hides views 3 and 4. An index
     * of 5 or more is ignored.
     */
    fun setCurrentItem(index : Int) {
        if (sideViewIds.isNotEmpty() && index < sideViewIds.size) {
            setSeletedViewIndex(index)
            tabContainer.visibility = if (index < fullScreenSideViewStartIndex) {
                View.VISIBLE
            }
            else View.GONE
            // 선택 탭은 텝뷰가 있는 경우에만
            if (tabLayout != null && index < fullScreenSideViewStartIndex) {
                // The second argument true asks TabLayout to move its indicator too, and the
                // selection reaches the listener set in initViews.
                tabLayout.selectTab(tabLayout.getTabAt(index), true)
            }
            // 서브 메뉴 처리
            for(i in fullScreenSideViewStartIndex..(sideViewIds.size - 1)) {
                // 매핑되는 index만 VISIBLE
                setSideViewVisible(i,  index == i)
            }
        }
    }

    /**
     * viewIndex must lie within sideViewIds, otherwise the array lookup throws.
     */
    fun setSideViewVisible(viewIndex : Int, visible : Boolean) {
        val viewId = sideViewIds[viewIndex]
        // Skips non-positive ids, so an entry set to 0 is simply never toggled.
        if (viewId > 0) {
            val sideView = findViewById<View>(viewId)
            sideView.visibility =  if (visible) View.VISIBLE else View.GONE
        }
    }

    private fun setSeletedViewIndex(selectedIndex : Int) {
        this.selectedViewIndex = selectedIndex
    }


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.initViews()
    }

    /**
     * position must be 0, 1 or 2 to stay within the label and icon arrays; the view is inflated
     * with no parent because TabLayout attaches it as the tab's custom view.
     */
    fun createTabView(position: Int) : View {

        val tabCustomView = inflate(context, R.layout.base_ebook_side_view_tab_layout, null)!!
        tabCustomView.findViewById<TextView>(R.id.base_ebook_side_view_tab_layout_text).setText(labelResIds[position])
        tabCustomView.findViewById<ImageView>(R.id.base_ebook_side_view_tab_layout_img).setImageResource(iconResIds[position])
        return tabCustomView
    }

    /**
     * Called from each constructor; it must run before any other method because it assigns the
     * lateinit tabContainer and tabLayout.
     */
    fun initViews()
    {

        // Inflating with this as root adds the layout's children to this view, so the findViewById
        // calls below can find them.
        inflate(context, R.layout.base_ebook_side_view, this)
        tabContainer = findViewById(R.id.base_ebook_side_view_tab_container)
        tabLayout = findViewById(R.id.base_ebook_side_view_tabs)
        tabLayout?.apply {
            // 탭 메뉴 초기화
            addTab(tabLayout.newTab().also {
                // Each tab takes its icon and label from the companion arrays at the same position
                // as its order here.
                it.customView = createTabView( 0)
            })
            addTab(tabLayout.newTab().also {
                it.customView = createTabView(1)
            })
            addTab(tabLayout.newTab().also {
                it.customView = createTabView(2)
            })
            // 탭 선택 리스너를 설정
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    onTabSelected(tab)
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // handleTabSelected is a static-style companion function, so the current
                    // instance is passed in explicitly.
                    handleTabSelected(this@BaseEBookSideView, tab)
                }
            })
            // 0번 탭이 기본 선택됨
            tabLayout?.selectTab(tabLayout.getTabAt(0), true)
        }
    }


}
