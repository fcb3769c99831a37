/*
 * Handles a planner date pick by loading that year's planner. If none exists, it shows an alert.
 * Otherwise it jumps to the date's page in the open book or loads the book the planner maps to
 * that date.
 */
package kr.co.obdafen.ebook.common

import alert.AlertData
import android.app.DatePickerDialog
import android.widget.DatePicker
import java.time.LocalDate
import kr.co.obdafen.ebook.data.DataUtils
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.model.PlannerInfo

class PlannerDateListener(private val view: BaseEBookView) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(picker: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // DatePicker months start at 0, so month 4 with day 9 becomes May 9.
        val localDate = LocalDate.of(year, month + 1, dayOfMonth)
        val plannerInfo = PlannerInfo.load(DataUtils.formatYear(localDate))

        if (plannerInfo == null) {
            val msg = "학습계획표 정보가 없습니다."
            Mcm.alert(
                AlertData(
                    "${DataUtils.formatYear(localDate)}년 학습계획표", msg, null
                )
            )
            return
        }
        val ebookInfo = PlannerInfo.load(view.ebookInfo!!.cntntsNo)
        // True when the open book's planner and the picked year's planner share the same yyyy, so
        // the date's page is reached inside the current book.
        val isChangeYyyy = ebookInfo!!.yyyy == plannerInfo.yyyy

        // 최종 선택 일자를 Data 넣는다.
        Mcm.lastPlannerDate = localDate
        if (isChangeYyyy) {
            val pageNo = plannerInfo.pageNo(localDate)
            val reactor = view.reactor as EbookViewReactor?
            reactor?.action?.accept(EbookViewReactor.EbookViewAction.RequestGotoPageAction(pageNo))
        } else {
            if (view.mainPDFView != null) {
                // Another book loads only while a main PDF view exists; otherwise the date is
                // stored but nothing opens.
                view.loadEbook(plannerInfo.ebookInfo(localDate))
            }
        }
    }
}
