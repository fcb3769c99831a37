package kr.co.obdafen.ebook.common

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.DataUtils
import kr.co.obdafen.ebook.data.model.PlannerInfo
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.Calendar
import java.util.Date

/**
 * The planner's month calendar: a year.month title between the previous/next month buttons over
 * six weeks of day cells (CalendarAdapter). The shown month is [calendar] moved by [monthOffset]
 * months. A tapped day goes out on [selectedDate]; a newly shown month on [changedDate] (its first
 * day); the days the planner marks are ticked.
 */
class CalendarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val calendar: Calendar = Calendar.getInstance()
    var monthOffset = 0
    val selectedDate = DateEvent()
    val changedDate = DateEvent()
    val prevBtn = ImageButton(context).apply { id = R.id.calendar_year_month_prev; setImageResource(android.R.drawable.ic_media_previous) }
    val nextBtn = ImageButton(context).apply { id = R.id.calendar_year_month_next; setImageResource(android.R.drawable.ic_media_next) }
    private val title = TextView(context)
    private val grid = RecyclerView(context)
    val calendarAdapter = CalendarAdapter(grid)
    private var shownMonth: Date? = null

    init {
        orientation = VERTICAL
        addView(LinearLayout(context).apply {
            addView(prevBtn)
            addView(title)
            addView(nextBtn)
        })
        grid.layoutManager = GridLayoutManager(context, 7)
        grid.adapter = calendarAdapter
        addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        calendarAdapter.onSelectDayListener = object : CalendarAdapter.OnSelectDayListener {
            override fun onSelectDay(date: Date) = selectedDate.set(date)
        }
    }

    /** The first day of the shown month. */
    private fun firstOfShownMonth(): Calendar = (calendar.clone() as Calendar).apply {
        add(Calendar.MONTH, monthOffset)
        set(Calendar.DAY_OF_MONTH, 1)
    }

    /** Titles the shown month and tells a change of month on changedDate. */
    fun updateMonth() {
        val first = firstOfShownMonth()
        title.text = "${first.get(Calendar.YEAR)}.${first.get(Calendar.MONTH) + 1}"
        // CalendarAdapter compares months one below Calendar.MONTH.
        calendarAdapter.selectedMonth = first.get(Calendar.MONTH) - 1
        val previous = shownMonth
        shownMonth = first.time
        if (previous != null && previous != first.time) changedDate.set(first.time)
    }

    /** The 42 days (six weeks from Sunday) around the shown month. */
    fun updateDates() {
        val day = firstOfShownMonth()
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK))
        calendarAdapter.dates = List(42) { (day.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, it) }.time }
    }

    fun setPlannerInfo(info: PlannerInfo?) {
        calendarAdapter.plannerInfo = info
    }

    private fun shownYear(): String = DataUtils.formatYear(DataUtils.toLocalDate2(firstOfShownMonth().time))

    /** Reads the shown year's planner again and redraws the marks. */
    fun reload() {
        setPlannerInfo(PlannerInfo.load(shownYear()))
        calendarAdapter.notifyDataSetChanged()
    }

    /** Redraws the days; the marks are the shown year's, so a month button that crossed a year brings its planner. */
    fun refresh() {
        val year = shownYear()
        if (calendarAdapter.plannerInfo?.yyyy != year) setPlannerInfo(PlannerInfo.load(year))
        calendarAdapter.notifyDataSetChanged()
    }

    fun refreshCalendar() {
        updateMonth()
        updateDates()
        reload()
    }

    /** A date the calendar tells; a subscriber gets only the dates told after it subscribed. */
    class DateEvent {
        val subject: PublishSubject<Date> = PublishSubject.create()

        fun set(date: Date) = subject.onNext(date)
    }
}
