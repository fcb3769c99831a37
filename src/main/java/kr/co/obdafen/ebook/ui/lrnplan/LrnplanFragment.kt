/*
 * A yearly study-planner screen built around a calendar view. Selecting a date loads that year's
 * planner, persists the ebook info for that day and sends it to the reactor. When a year's planner
 * or the PDF for that day is missing, the user is prompted to create it on a background thread,
 * and the calendar is refreshed on the UI thread afterwards. Mcm.lastPlannerDate is shared state:
 * the calendar's changed-date event and screen start write it, and start and export read it.
 * Import and export go through document pickers on the hosting MainActivity.
 */
package kr.co.obdafen.ebook.ui.lrnplan

import util.findActivity
import util.navController
import util.showToast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import java.io.File
import java.lang.ref.WeakReference
import java.time.LocalDate
import java.time.ZoneId
import java.util.Calendar
import java.util.Date

import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.common.AppReactor
import kr.co.obdafen.ebook.common.AppReactor.AppAction
import kr.co.obdafen.ebook.common.BaseScreenFragment
import kr.co.obdafen.ebook.common.CalendarView
import kr.co.obdafen.ebook.common.ViewActionRunnable2
import kr.co.obdafen.ebook.common.ViewActionRunnable4
import kr.co.obdafen.ebook.common.ViewRunnable
import kr.co.obdafen.ebook.common.ViewRunnable2
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.StorageUtil
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.PlannerInfo
import kr.co.obdafen.ebook.ui.MainActivity

import dialog.AlertData
import dialog.ConfirmDialogData

class LrnplanFragment : BaseScreenFragment() {
    /**
     * Prompts for creation when no planner is stored for the date's year, or when the PDF for that
     * day's ebook does not exist on disk; otherwise it does nothing. Confirming the alert starts
     * createPlannerAsync for the same date.
     */
    fun ensurePlannerExists(localDate: LocalDate) {
        val planner = PlannerInfo.load(StorageUtil.formatYear(localDate))
        val bPlannerEmpty = if (planner == null) true else {
            val ebook = planner.ebookInfo(localDate)
            val exists = File(ebook.pathPdf1()).exists()
            !exists
        }
        if (bPlannerEmpty) Mcm.alert(
            AlertData(
                StorageUtil.formatYear(localDate) + "년 학습계획표",
                "학습계획표를 생성해야 합니다.",
                { createPlannerAsync(localDate, this@LrnplanFragment) }
            )
        )
    }

    companion object {
        const val defaultIndex = 0

        /**
         * Shows a loading message and builds the planner off the UI thread. On the UI thread it
         * then ends loading, reloads the year's planner into the calendar and runs a ViewRunnable
         * on it. If the fragment has no activity by the time creation finishes, this whole UI
         * step, loadEnd included, is skipped.
         */
        fun createPlannerAsync(localDate: LocalDate, fragment: LrnplanFragment) {
            Mcm.loadStart(StorageUtil.formatYear(localDate) + "년 학습계획표를 생성합니다.")
            Thread {
                Mcm.createPlanner(localDate)
                val activity = fragment.activity
                activity?.runOnUiThread {
                    Mcm.loadEnd()
                    // The calendar shows the new planner at once.
                    val calendar = fragment.getCalendarView()
                    calendar.setPlannerInfo(PlannerInfo.load(StorageUtil.formatYear(localDate)))
                    ViewRunnable(calendar, 1).run()
                }
            }.start()
        }
    }

    /**
     * Assigned in onCreateView; because it is lateinit, any read before that throws.
     */
    private lateinit var calendarView: CalendarView

    fun getCalendarView(): CalendarView = calendarView

    /**
     * Starts out GONE; onHidden shows it and onReset hides it again.
     */
    private lateinit var editBtnContainer: LinearLayout

    fun getEditBtnContainer(): LinearLayout = editBtnContainer

    override fun bind(reactor: AppReactor) {
        super.bind(reactor)

        // The subscription closures hold the fragment only weakly, so they don't keep it
        // reachable; once it is cleared, events are ignored.
        var weakthis = WeakReference(this)

        disposables.add(
            getCalendarView().selectedDate.subject.hide().subscribe { date: Date ->
                val fragment = weakthis.get() ?: return@subscribe
                // A date that fails to convert is treated as today. With no planner for the year
                // the user is prompted; otherwise that day's ebook info is written through
                // saveData and saveFile before it is sent to the reactor.
                val localDate = StorageUtil.toLocalDate2(date) ?: LocalDate.now()
                val planner = PlannerInfo.load(StorageUtil.formatYear(localDate))
                if (planner == null) fragment.ensurePlannerExists(localDate) else {
                    val ebookInfo = planner.ebookInfo(localDate)
                    ebookInfo.saveData()
                    ebookInfo.saveFile()
                    fragment.reactor.action.accept(
                        AppAction.EbookViewAction(
                            ebookInfo
                        )
                    )
                }
            }
        )
        disposables.add(
            getCalendarView().changedDate.subject.hide().subscribe { date: Date ->
                val fragment = weakthis.get() ?: return@subscribe
                // Dates that don't convert are dropped. A valid one becomes the remembered planner
                // date before the existence check, so later starts and exports use it.
                if (StorageUtil.toLocalDate2(date) == null) return@subscribe
                Mcm.lastPlannerDate = StorageUtil.toLocalDate2(date)
                fragment.ensurePlannerExists(StorageUtil.toLocalDate2(date)!!)
            }
        )

        setEventClick(getCalendarView().prevBtn, reactor)
        setEventClick(getCalendarView().nextBtn, reactor)
        bindButton(R.id.fragment_calendar_btn_export, reactor)
        bindButton(R.id.fragment_calendar_btn_import, reactor)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_lrnplan, container, false)
        calendarView = v.findViewById(R.id.fragment_calendar_view)
        editBtnContainer = v.findViewById(R.id.fragment_calendar_btns_container)
        // The edit buttons begin hidden whenever the view is created.
        getEditBtnContainer().visibility = View.GONE
        return v
    }


    /**
     * After the base handling, the main chrome is shown and the screen navigates to the
     * planner-material destination.
     */
    override fun saveEbookInfo(ebookInfo: EbookInfo) {
        super.saveEbookInfo(ebookInfo)
        setMainChromeVisible(true)
        navController(this).navigate(R.id.action_navigation_lrnplan_to_planmtrFragment, null)
    }

    override fun refreshOnStart() {
        super.refreshOnStart()
        // Defaults to today on first use, so the !! reads that follow cannot see null.
        if (Mcm.lastPlannerDate == null) Mcm.lastPlannerDate = LocalDate.now()
        ensurePlannerExists(Mcm.lastPlannerDate!!)

        // Show the month of the last planner date, starting at its first day
        val date = Date.from(Mcm.lastPlannerDate!!.atStartOfDay(ZoneId.systemDefault()).toInstant())
        val view = getCalendarView()
        // Setting the time and then forcing DAY_OF_MONTH to 1 moves any remembered day, say the
        // 17th, to the 1st of the same month.
        view.calendar.time = date
        view.calendar.set(Calendar.DAY_OF_MONTH, 1)
        view.updateMonth()
        view.post(ViewActionRunnable4(view, 4))

        // Starts the screen with an empty EbookInfo in the reactor; a real one arrives only when a
        // date is selected.
        reactor.action.accept(AppAction.EbookViewAction(EbookInfo()))
    }


    override fun hideContent() {
        super.hideContent()
    }

    override fun onNavItemClick(item: Int) {
        super.onNavItemClick(item)

        when (item) {
            R.id.calendar_year_month_prev -> {
                val view = getCalendarView()
                // The offset changes before updateMonth and updateDates so that both work from the
                // new month.
                view.monthOffset--
                view.updateMonth()
                view.updateDates()
                view.post(ViewRunnable2(view, 3))
            }

            R.id.calendar_year_month_next -> {
                val view = getCalendarView()
                view.monthOffset++
                view.updateMonth()
                view.updateDates()
                view.post(ViewActionRunnable2(view, 4))
            }

            // Ignores a picked file that doesn't exist, then asks before replacing the planner. On
            // a successful import the calendar's planner is cleared and reloaded. Success or
            // failure, a toast reports the result, but only while a context is still available.
            R.id.fragment_calendar_btn_import -> {
                (context?.findActivity() as? MainActivity)?.openDocument {
                    if (!it.exists()) return@openDocument

                    Mcm.confirm(
                        ConfirmDialogData(
                            "학습계획표 가져오기",
                            "불러온 학습계획표로 교체됩니다. 진행하시겠습니까?",
                            onConfirm@{
                                if (Mcm.importPlanner(it)) {
                                    getCalendarView().setPlannerInfo(null)
                                    getCalendarView().reload()

                                    val message =
                                        context?.getString(R.string.base_file_view_import_done_calendar)
                                            ?: return@onConfirm
                                    context?.let { ctx ->
                                        showToast(ctx, message)
                                    }
                                } else {
                                    val message =
                                        context?.getString(R.string.base_file_view_import_file_error2)
                                            ?: return@onConfirm
                                    context?.let { ctx ->
                                        showToast(ctx, message)
                                    }
                                }
                            }
                        ))
                }
            }

            // Exports the planner of the remembered date's year. Nothing happens without a
            // remembered date or a stored planner, and a toast appears only when the export
            // succeeds.
            R.id.fragment_calendar_btn_export -> {
                val localDate =
                    Mcm.lastPlannerDate ?: return
                val planner = PlannerInfo.load(StorageUtil.formatYear(localDate)) ?: return
                val ebook = planner.ebookInfo(localDate)

                (context?.findActivity() as? MainActivity)?.createDocument(ebook) {
                    if (Mcm.exportPlanner(ebook, it)) {
                        val message =
                                    context?.getString(R.string.base_file_view_export_done_calendar)
                                        ?: return@createDocument
                        context?.let { ctx ->
                                    showToast(ctx, message)
                                }
                    }
                }
            }

            else -> {}
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // The main chrome is hidden while this screen is visible and shown when it is not.
        setMainChromeVisible(!visible)
    }

    override fun isLibraryScreen(): Boolean = true

    override fun showContent() {
        super.showContent()
    }

    override fun onTitleViewReady(titleView: TextView) {
        titleView.setText(R.string.title_lrnplan)
    }

    override fun onHidden() {
        // Visibility is only written when it actually differs.
        if (getEditBtnContainer().visibility != View.VISIBLE) getEditBtnContainer().visibility =
            View.VISIBLE
    }

    override fun onReset() {
        if (getEditBtnContainer().visibility != View.GONE) getEditBtnContainer().visibility =
            View.GONE
    }
}
