/*
 * Runs one screen action chosen by taskType, casting target and argument to the types that branch
 * needs. Branch 0 opens a sub-PDF. Branch 1 sets the title and toggles toolbar buttons and side
 * views by content type and hide flags. Branch 2 asks for confirmation before an annotation is
 * deleted. Any other value fetches notice counts with a blocking HTTP call and passes them to the
 * fragment's reactor. A wrong target or argument type throws in branches 0 to 2, while the default
 * branch swallows every exception.
 */
package kr.co.obdafen.ebook.common

import android.app.AlertDialog
import android.webkit.CookieManager
import com.google.gson.Gson
import kotlin.jvm.internal.Ref
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.Api
import kr.co.obdafen.ebook.data.Link
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.api.BaseApi
import kr.co.obdafen.ebook.data.api.NoticeCount
import kr.co.obdafen.ebook.data.api.Pdf
import kr.co.obdafen.ebook.data.model.AppSettingInfo
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.UserInfo
import kr.co.obdafen.ebook.data.DataUtils
import kr.co.obdafen.ebook.reactorkit.ReactorView
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import udk.android.reader.pdf.annotation.Annotation

/**
 * taskType 값에 따라 화면별 작업을 수행하는 Runnable
 *  - 0, 1: BaseEBookView
 *  - 2: BasePDFView
 *  - 그 외: BaseScreenFragment 공지 개수 조회
 */
class ViewActionRunnable3(val taskType: Int, val target: Any, val argument: Any) : Runnable {
	override fun run() {
		taskType.let {
			when(taskType){
				0->{
					val view = target as BaseEBookView
					view.openSubPdf(argument as EbookInfo)
				}
				1->{
					val view = target as BaseEBookView
					// argument must be a Ref.ObjectRef whose element is the title text; a null
					// element leaves the title empty.
					view.tvTitle.text = (argument as Ref.ObjectRef<*>).element as CharSequence?
					val ebookInfo = view.ebookInfo!!
					// EBOOK content shows the swap button and all reading tools, and makes sure
					// the file list side view exists.
					if (ebookInfo.cntntsType == EbookInfo.CntntsType.EBOOK.nm) {
						view.setViewVisibleById(R.id.base_ebook_view_swap, true)

						view.setViewVisibleById(R.id.base_ebook_view_left_btn_outline, true)
						view.setViewVisibleById(R.id.base_ebook_view_left_btn_page, true)
						view.setViewVisibleById(R.id.base_ebook_view_left_btn_memo, true)
						view.setViewVisibleById(R.id.base_ebook_view_check_bookmark, true)
						view.setViewVisibleById(R.id.base_ebook_view_pdf_search, true)
						view.setViewVisibleById(R.id.base_ebook_view_btn_note, true)
						// 파일 목록 사이드뷰가 없으면 만들어 둠
						val index = BaseEBookView.SIDE_VIEW_INDEX.FILE_LIST_VIEW
						// An existing entry with no view gets a new file view, and a missing entry
						// is created with DEFAULT_WEIGHT; addFileView runs only in those two
						// cases.
						val side = if (view.sideViews.containsKey(index)) {
							view.sideViews[index]!!.also { side ->
								if(side.view == null) side.view = view.addFileView()
							}
						} else {
							view.getOrCreateSideView(index, view.addFileView(), BaseEBookView.DEFAULT_WEIGHT, false)
						}

						// A file view that is already set is kept; otherwise the side view must be
						// a BaseFileView or the cast throws.
						if(view.file == null){
							view.file = side.view as BaseFileView
						}
						view.file?.reloadList(true)
						view.setViewVisibleById(R.id.base_ebook_view_btn_calender, false)
					} else {
						// For other types the reading tools are hidden, swap appears only for
						// TEST, and the calendar is shown for PLAN and otherwise left as it was.
						view.setViewVisibleById(R.id.base_ebook_view_left_btn_outline, false)
						view.setViewVisibleById(R.id.base_ebook_view_left_btn_page, false)
						view.setViewVisibleById(R.id.base_ebook_view_left_btn_memo, false)
						view.setViewVisibleById(R.id.base_ebook_view_check_bookmark, false)
						view.setViewVisibleById(R.id.base_ebook_view_pdf_search, false)
						view.setViewVisibleById(R.id.base_ebook_view_btn_note, false)
						if (view.ebookInfo!!.cntntsType == EbookInfo.CntntsType.TEST.nm) {
							view.setViewVisibleById(R.id.base_ebook_view_swap, true)
						} else {
							view.setViewVisibleById(R.id.base_ebook_view_swap, false)
						}
						if (view.ebookInfo!!.cntntsType == EbookInfo.CntntsType.PLAN.nm) {
							view.setViewVisibleById(R.id.base_ebook_view_btn_calender, true)
						}
					}

					// 자료가 정해진 다음에
					if (view.ebookInfo != null) {
						// Requires a logged-in user; a null Mcm.userInfo throws here.
						val userInfo = Mcm.userInfo!!
						val ebookInfo = view.ebookInfo!!
						// isAudioHide 오디오를 숨겨야 하니?
						if (ebookInfo.audioHide) {
							view.setViewVisibleById(R.id.base_ebook_view_btn_listen, false)
						} else {
							view.setViewVisibleById(R.id.base_ebook_view_btn_listen, true)
							val link = Link.AUDIO.linkUrlBase(userInfo, view.ebookInfo!!)
							view.loadUrl2(BaseEBookView.SIDE_VIEW_INDEX.AUDIO, link)
						}

						// isLctreHide 강의를 숨겨야 하니?
						if (view.ebookInfo!!.lctreHide) {
							view.setViewVisibleById(R.id.base_ebook_view_btn_lecture, false)
						} else {
							view.setViewVisibleById(R.id.base_ebook_view_btn_lecture, true)
							val link = Link.LECTURE.linkUrlBase(userInfo, view.ebookInfo!!)
							view.loadUrl2(BaseEBookView.SIDE_VIEW_INDEX.LECTURE, link)
						}

						if(view.ebookInfo!!.explnaHide){
							view.setViewVisibleById(R.id.base_ebook_view_btn_answer, false)
						} else {
							view.setViewVisibleById(R.id.base_ebook_view_btn_answer, true)
						}

						if(view.ebookInfo!!.qesitmHide){
							view.setViewVisibleById(R.id.base_ebook_view_btn_code_continer, false)
						} else {
							view.setViewVisibleById(R.id.base_ebook_view_btn_code_continer, true)
						}
					}

					// Runs after the file list, audio and lecture side views have been prepared
					// above.
					view.initSideViews()
				}
				2->{
					val view = target as BasePDFView
					val annotation = argument as Annotation
					// Context menus close before the dialog opens, and setCancelable(false) means
					// only a button can dismiss it.
					view.pdfView!!.closeContextMenus()
					val builder = AlertDialog.Builder(view.context)
					val closeListener = AnnotationDeleteListener(view, annotation)

					builder.setTitle(view.resources.getString(R.string.confirm))
					builder.setMessage(view.resources.getString(R.string.base_ebook_pdf_message_delete_confirm))
					builder.setCancelable(false)
					// Only the positive button runs AnnotationDeleteListener for this view and
					// annotation; the neutral button has no listener and just closes the dialog.
					builder.setPositiveButton(R.string.base_dialog_ok, closeListener)
					builder.setNeutralButton(R.string.base_dialog_cancel, null)
					builder.show()
				}
				else->{
					val userInfo = target as UserInfo
					val fragment = argument as BaseScreenFragment
					try {
						// Settings are loaded by userHash, falling back to defaults when none are
						// stored, and supply the three timestamps sent as query parameters.
						val appSettingInfo = AppSettingInfo.load(userInfo.userHash) ?: AppSettingInfo()
						val path = Api.Path.NOTICE_COUNT.path
						val params = mapOf(
							"userHash" to DataUtils.encryptForTransport(userInfo.userHash),
							"noticeTmstmp" to appSettingInfo.noticeTmstmp,
							"answerTmstmp" to appSettingInfo.answerTmstmp,
							"correctTmstmp" to appSettingInfo.correctTmstmp
						)
						// 공지 개수 조회 (GET, 쿼리 파라미터)
						var res: BaseApi? = null
						try {
							// If the URL cannot be parsed, no request is made and res stays null.
							val urlBuilder = Api.url(path).toHttpUrlOrNull()?.newBuilder()
							if (urlBuilder != null) {
								for ((key, value) in params) {
									urlBuilder.addQueryParameter(key, value)
								}
								// Any exception here, including a null cookie failing the non-null
								// String assignment, results in an empty Cookie header.
								val cookie = try {
									val value: String = CookieManager.getInstance().getCookie(path)
									value
								} catch (e: Exception) {
									""
								}
								val request = Request.Builder()
									.url(urlBuilder.build())
									.addHeader("Cookie", cookie)
									.build()
								val response = Api.client.newCall(request).execute()
								// Only 2xx responses with a body are parsed; anything else leaves
								// res null.
								if (response.code in 200..299) {
									val body = response.body
									if (body != null) {
										val result: BaseApi = Gson().fromJson(body.string(), NoticeCount::class.java)
										// An error result triggers sessionCheck and is kept only
										// when it is a Pdf whose resultCode is "200".
										if (result.isError()) {
											result.sessionCheck()
											if (result is Pdf && result.resultCode == "200") {
												res = result
											}
										} else {
											res = result
										}
									}
								}
								response.close()
							}
						} catch (e: Exception) {
							// 조회 실패 시 결과 없음으로 처리
						}
						// Counts reach the reactor only when present and not an error.
						val count = res as NoticeCount?
						if (count != null && !count.isError()) {
							((fragment as ReactorView<*>).reactor as AppReactor).action.accept(AppReactor.AppAction.NoticeCountAction(count))
						}
					} catch (e: Exception) {
						return
					}
				}
			}
		}
	}
}
