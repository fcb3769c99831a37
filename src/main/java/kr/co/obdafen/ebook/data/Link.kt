/*
 * Link pairs a name, a description and a base URL. Its companion builds fixed instances from
 * `ServerUrls` server base URLs or fixed addresses. Each `link*` method returns the base URL with
 * a query string appended. The user hash, device info and target device id are first passed
 * through `DataUtils.instance.encryptForTransport` and then URL-encoded. Content fields such as
 * `cntntsNo` are appended as they are, with no encoding.
 */
package kr.co.obdafen.ebook.data

import kr.co.obdafen.ebook.common.ServerUrls
import kr.co.obdafen.ebook.data.model.DeviceInfo
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.UserInfo

/**
 * desc : 딥링크 URL 관리 변수 포함한 데이터
 *
 */
class Link(nm: String, desc: String, url: String) {
    /**
     * 딥링크 이름
     */
    val nm: String

    /**
     * 딥링크 설명
     */
    val desc: String

    /**
     * 딥링크 URL
     */
    private val url: String

    /**
     * All three fields are set once from the constructor and never change.
     */
    init {
        this.nm = nm
        this.desc = desc
        this.url = url
    }

    /**
     * Returns the bare base URL without any query string, for screens that need no parameters.
     */
    fun getUrl(): String {
        return url
    }

    /**
     * 로그인 처리 url
     *
     * @return url
     */
    fun linkLogin(deviceInfo: DeviceInfo): String {
        // The plain text is the OS name, OS version and model name joined by semicolons. For
        // example, version 13 on model X gives "android;13;X", which is then encrypted and then
        // URL-encoded.
        val encTxt: String = DataUtils.urlEncode(DataUtils.instance.encryptForTransport("android" + ";" + deviceInfo.osVer + ";" + deviceInfo.modelNm))
        // The base URLs carry no query, so the string starts with "?".
        return url + "?di=" + encTxt
    }

    /**
     * 로그인 외 화면 url
     *
     * @param userInfo UserInfo
     */
    fun linkUrl(userInfo: UserInfo?): String {
        // `userInfo!!` throws a NullPointerException when null is passed, even though the
        // parameter type allows null.
        val encTxt: String = DataUtils.urlEncode(DataUtils.instance.encryptForTransport(userInfo!!.userHash))
        return url + "?userHash=" + encTxt
    }

    /**
     * 문제 풀이, 기출 문제 기본 url
     *
     * @param userInfo  UserInfo
     * @param ebookInfo EbookInfo
     */
    fun linkUrlBase(userInfo: UserInfo, ebookInfo: EbookInfo): String {
        val encTxt: String = DataUtils.urlEncode(DataUtils.instance.encryptForTransport(userInfo!!.userHash))
        // Only `userHash` is encrypted. The values `cntntsNo`, `cntntsType` and `sbjectCode` are
        // joined raw, so any reserved URL characters in them reach the query unescaped.
        return url + "?userHash=" + encTxt + "&cntntsNo=" + ebookInfo.cntntsNo + "&cntntsType=" + ebookInfo.cntntsType + "&sbjectCode=" + ebookInfo.sbjectCode
    }

    /**
     * OMR url
     *
     * @param userInfo  UserInfo
     * @param ebookInfo EbookInfo
     */
    fun linkUrlOmr(userInfo: UserInfo, ebookInfo: EbookInfo): String {
        //userHash
        val encTxtHash: String = DataUtils.urlEncode(DataUtils.instance.encryptForTransport(userInfo!!.userHash))
        // This adds `schulCode`, `testCode` and `asmtId` to the content fields, again without
        // encoding.
        return (url + "?userHash=" + encTxtHash + "&cntntsNo=" + ebookInfo.cntntsNo + "&cntntsType=" + ebookInfo.cntntsType + "&schulCode=" + ebookInfo.schulCode + "&testCode=" + ebookInfo.testCode
                + "&asmtId=" + ebookInfo.asmtId)
    }

    /**
     * 구매 url
     *
     * @param userInfo UserInfo
     * @param deviceId 옮겨담기 대상 deviceUuid
     */
    fun linkUrlPurchase(userInfo: UserInfo, deviceId: String): String {
        val encTxtHash: String = DataUtils.urlEncode(DataUtils.instance.encryptForTransport(userInfo!!.userHash))
        // The target device id is encrypted and encoded in the same way as the user hash, then
        // sent as `deviceId`.
        val encTxtDeviceId: String = DataUtils.urlEncode(DataUtils.instance.encryptForTransport(deviceId))
        return url + "?userHash=" + encTxtHash + "&deviceId=" + encTxtDeviceId
    }

    /**
     * 스스로채점 url
     *
     * @param userInfo  UserInfo
     * @param ebookInfo EbookInfo
     * @param qesitmCode 문항 번호
     */
    fun linkUrlQesitm(userInfo: UserInfo, ebookInfo: EbookInfo, qesitmCode: String): String {
        // `qesitmCode` is appended exactly as the caller gives it.
        return url + "?userHash=" + DataUtils.urlEncode(DataUtils.instance.encryptForTransport(userInfo!!.userHash)) + "&cntntsNo=" + ebookInfo.cntntsNo + "&cntntsType=" + ebookInfo.cntntsType + "&qesitmCode=" + qesitmCode
    }

    /**
     * Companion properties initialize in declaration order. `ebookUrls` and `ebkUrls` must
     * therefore stay above every Link that reads them, and each base URL is fixed when the
     * companion first loads.
     */
    companion object {
        /**
         * 서버 타입
         */
        private val ebookUrls = ServerUrls.ebookServer

        /**
         * Used by the `QESITM`, `OMR` and `TEST` entries, while most other server links use
         * `ebookUrls`.
         */
        private val ebkUrls = ServerUrls.ebkServer

        /**
         * 로그인 딥링크
         */
        @JvmField
        val LOGIN = Link("loginView", "로그인 화면",   ebookUrls.baseUrl() + "/ebook/sso/login")

        @JvmField
        val QESITM = Link("qesitmView", "문항 코드 검색", ebkUrls.baseUrl() + "/ebk/itemSearch/search.ebs")

        /**
         * 메뉴 딥링크
         */
        @JvmField
        val  AUDIO = Link("audioView", "MP3 재생", ebookUrls.baseUrl() + "/ebook/test/listen")
        @JvmField
        val  OMR = Link("omrView", "OMR", ebkUrls.baseUrl() + "/ebk/xip/solvePaperOmr.ebs")

        private val LIBRARY = Link("libraryView", "서재 화면",  ebookUrls.baseUrl() + "/ebook/library")
        @JvmField
        val PURCHASE = Link("purchsView", "구매 목록 화면", ebookUrls.baseUrl() + "/ebook/purchase")
        @JvmField
        val TEST = Link("testView", "기출 문제 화면", ebkUrls.baseUrl() + "/ebk/xip/xipPage.ebs")

        @JvmField
        val DICTIONARY = Link("dicaryView", "사전 검색",  "https://dict.naver.com/search.dict")
        @JvmField
        val STIPULATION = Link("stplatView", "이용약관", "https://sso.service.example/policy/termsInfo")
        private val PREVIEW = Link("preView", "미리보기", ebookUrls.baseUrl() + "/ebook/preview")
        @JvmField
        val LECTURE = Link("lctreView", "강좌보기", ebookUrls.baseUrl() + "/ebook/test/lctre")
        @JvmField
        val NOTICE = Link("noticeView", "공지사항", ebookUrls.baseUrl() + "/ebook/notice")
        private val GUIDE = Link("guideView", "이용안내",  ebookUrls.baseUrl() + "/ebook/guide")
        private val MARKET = Link("marketView", "앱 설치", "https://sso.service.example/policy/termsInfo")
        @JvmField
        val ANSWER = Link("answerView", "정답지", ebookUrls.baseUrl() + "/ebook/answer")
        @JvmField
        val CORRECT = Link("correctView", "정오표", ebookUrls.baseUrl() + "/ebook/correct")
        @JvmField
        val PRIVACY = Link("privacyView", "개인정보 처리방침", "https://sso.service.example/policy/privacy?fsdc=?fsdc=")
    }
}
