/*
 * Holds the logged-in user's identity. create builds it from the login answer's parameters, save
 * writes it through DataStorage, and load reads it back. saveData routes the generic BaseInfo
 * store call to the same save.
 */
package kr.co.obdafen.ebook.data.model

import kr.co.obdafen.ebook.data.DataStorage

/**
 * The logged-in user, kept in DataStorage under KEY_USER_INFO.
 */
class UserInfo : BaseInfo {
    var userHash: String = ""
    var userNo: String = ""
    var userId: String = ""
    var userNm: String? = null
    var siteNm: String? = null

    /**
     * Returns DataStorage's own success flag unchanged.
     */
    fun save(): Boolean = DataStorage.save(this, DataStorage.KEY_USER_INFO)

    override fun saveData(): Boolean = save()

    companion object {
        // JvmStatic lets Java code call UserInfo.load() and UserInfo.create() directly rather than
        // through Companion.
        @JvmStatic
        fun load(): UserInfo? = DataStorage.load<UserInfo>(DataStorage.KEY_USER_INFO)

        /** From the login page's answer: its query parameters. */
        @JvmStatic
        fun create(map: Map<String, String>?): UserInfo {
            val result = UserInfo()
            // A null map or a missing key leaves the three ids as empty strings but the two names
            // as null. For example, create(null) gives userHash, userNo and userId of "" and a
            // null userNm.
            result.userHash = map?.get("userHash") ?: ""
            result.userNo = map?.get("userNo") ?: ""
            result.userId = map?.get("userId") ?: ""
            result.userNm = map?.get("userNm")
            result.siteNm = map?.get("siteNm")
            return result
        }
    }
}
