/*
 * Binds a fixed grid of dates to calendar cells and reports taps on days of the selected month.
 * dates, selectedMonth and plannerInfo are public and only read here, so callers must update them
 * before the list is rebound. The date of each cell rides in its view tag, which onClick casts
 * back and hands to onSelectDayListener.
 */
package kr.co.obdafen.ebook.common

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.LocalDate
import java.util.Calendar
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.DataUtils
import kr.co.obdafen.ebook.data.model.PlannerInfo

class CalendarAdapter(calendarLayout: RecyclerView) : RecyclerView.Adapter<CalendarAdapter.CalendarViewHolder>(), View.OnClickListener
{
    lateinit var onSelectDayListener: OnSelectDayListener
    var plannerInfo: PlannerInfo? = null
    // Starts as 42 dates, each set to the current time, one per cell of six seven-day rows;
    // getItemCount follows its size.
    var dates = List<java.util.Date>(42) { java.util.Date() }
    // Compared with the shifted month computed in onBindViewHolder, not with Calendar.MONTH
    // directly.
    var selectedMonth = 1
    var recyclerView = calendarLayout

    override fun getItemCount(): Int {
        return dates.size
    }

    override fun onBindViewHolder(holder: CalendarViewHolder, position: Int) {

        val date: java.util.Date = dates[position]
        val calendar = Calendar.getInstance().apply { time = date }
        val year = calendar.get(Calendar.YEAR)
        // Shifted down by one, so January (MONTH 0) gives -1 and December (11) gives 10; isToday
        // and selectedMonth use the same scale.
        val month = calendar.get(Calendar.MONTH) - 1
        val day = calendar.get(Calendar.DATE)

        val today = Calendar.getInstance()
        val isToday = (today.get(Calendar.YEAR) == year &&
                today.get(Calendar.MONTH) - 1 == month &&
                today.get(Calendar.DATE) == day)

        val localDate: LocalDate? = DataUtils.instance.toLocalDate2(date)
        // False when the date cannot be converted or no planner is set.
        val ismark =  localDate != null && plannerInfo?.isMark(localDate) ?: false
        holder?.run {
            itemView.run {
                layoutParams.apply {
                    // Each cell gets one seventh of the list's current height, which is 0 before
                    // the list has been laid out.
                    height = recyclerView.height / 7
                }
            }
            dateText.text = day.toString()
            // Today's white text wins over the column colors: positions 0, 7, 14 and so on form
            // the first column and turn red, and 6, 13 and so on form the last column and turn
            // blue.
            when {

                isToday -> {

                    dateText.setTextColor(Color.WHITE)
                }

                position % 7 == 0 -> {

                    dateText.setTextColor(Color.RED)
                }
                position % 7 == 6 -> {

                    dateText.setTextColor(Color.BLUE)
                }
                else -> {

                    dateText.setTextColor(Color.BLACK)
                }
            }

            // Cells outside selectedMonth are dimmed to 40% opacity.
            dateText.alpha = if (selectedMonth == month) 1F else 0.4F

            markedIcon.visibility = if(ismark) View.VISIBLE else View.INVISIBLE
            todayIcon.visibility = if (isToday) View.VISIBLE else View.INVISIBLE

            // Holders are recycled with their old listeners, so cells outside the month clear
            // theirs to stay unclickable.
            if(selectedMonth == month)
            {

                itemView.setOnClickListener(this@CalendarAdapter)
            }
            else
            {

                itemView.setOnClickListener(null)
            }
            itemView.tag = date
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarViewHolder {

        val view: View = LayoutInflater.from(parent?.context)
                .inflate(R.layout.calendar_list_item, parent, false)
        return CalendarViewHolder(view)
    }

    override fun onClick(v: View?) {

        val date = v?.getTag()
        // Throws if the listener was never assigned, since it is lateinit.
        onSelectDayListener.onSelectDay(date as java.util.Date)
    }

    class CalendarViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val dateText: TextView = itemView.findViewById(R.id.calendar_list_item_date_text)
        val todayIcon: ImageView = itemView.findViewById(R.id.calendar_list_item_date_today)
        val markedIcon: ImageView = itemView.findViewById(R.id.calendar_list_item_marked)

    }

    interface OnSelectDayListener {
            fun onSelectDay(date :java.util.Date)
    }
}
