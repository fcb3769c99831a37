/*
 * DeepLink holds a navigation group, path and optional params, and routes an incoming link against
 * the two companion templates, `purchaseLink` and `libraryLink`. `handleDeepLink` reads the shared
 * state `BaseScreenFragment.activeInstance` and `AppReactor.AppState.isLoggedIn`. When a resumed
 * `MainActivity` is in front, it switches tabs at once. Otherwise it persists the link through
 * `saveToStorage` and may finish activities. The stored JSON sits under
 * `DataStorage.KEY_DEEP_LINK`, where `DeepLinkStorage.load` reads it back and
 * `DeepLinkStorage.clear` removes it.
 */
package kr.co.obdafen.ebook.data

import android.app.Activity
import com.google.gson.Gson
import kr.co.obdafen.ebook.LoginActivity
import kr.co.obdafen.ebook.common.AppReactor
import kr.co.obdafen.ebook.common.BaseScreenFragment
import kr.co.obdafen.ebook.data.model.BaseInfo
import kr.co.obdafen.ebook.ui.MainActivity

/**
 * desc : 딥링크 정보
 */
class DeepLink(path: String?, title: String?, group: String?, params: MutableMap<String, String>?) : BaseInfo {
    /**
     * 네비게이션 경로
     */
    @JvmField
    var path = path

    /**
     * 네비게이션 그룹
     */
    @JvmField
    var group = group

    /**
     * 네비게이션 파라미터
     */
    @JvmField
    var params = params

    /**
     * 딥링크 처리
     */
    fun handleDeepLink(activity: Activity): Boolean {
        // Only `group` and then `path` are compared, by string equality. A link whose group or
        // path matches neither template drops to the finish-and-clear branch at the end.
        if(this.group == purchaseLink.group) {
            if(this.path == purchaseLink.path) {
                val topFragment = BaseScreenFragment.activeInstance
                // With no active fragment or no login, control reaches the save below. The link is
                // stored and true is returned, with no activity finished.
                if(topFragment != null && AppReactor.AppState.isLoggedIn) {
                    with(topFragment) {
                        val mainActivity = this.activity as? MainActivity
                        if(mainActivity != null) {
                            if(mainActivity.isResumed) {
                                mainActivity.run {
                                    // A fragment that is not top-level is popped once before the
                                    // tab switch.
                                    if(!MainActivity.isTopLevelFragment(topFragment)) {
                                        onSupportNavigateUp()
                                    }
                                    // The link is handled right here, so any copy kept in storage
                                    // is dropped.
                                    DeepLinkStorage.clear()
                                    // The purchase path selects tab 1, while the library path
                                    // below selects tab 0.
                                    selectTab(1)
                                }
                                return true
                            } else {
                                // When `MainActivity` is not resumed, the link is kept for a later
                                // `DeepLinkStorage.load` and the activity passed in is finished.
                                saveToStorage()
                                activity.finish()
                                return true
                            }
                        } else {
                            val loginActivity = this.activity as? LoginActivity
                            // A front activity that is neither `MainActivity` nor `LoginActivity`
                            // is finished together with the passed activity. A `LoginActivity`
                            // falls through to the plain save, and nothing is finished.
                            if(loginActivity == null) {
                                this.activity?.finish()
                                saveToStorage()
                                activity.finish()
                                return true
                            }
                        }
                    }
                }
                saveToStorage()
                return true
            } else if(this.path == libraryLink.path) {
                val topFragment = BaseScreenFragment.activeInstance
                if(topFragment != null && AppReactor.AppState.isLoggedIn) {
                    with(topFragment) {
                        val mainActivity = this.activity as? MainActivity
                        if(mainActivity != null) {
                            if(mainActivity.isResumed) {
                                mainActivity.run {
                                    if(!MainActivity.isTopLevelFragment(topFragment)) {
                                        onSupportNavigateUp()
                                    }
                                    // 파라미터가 있으면 딥링크를 남겨 둔다
                                    if (this@DeepLink.params != null) {
                                        saveToStorage()
                                    } else {
                                        DeepLinkStorage.clear()
                                    }
                                    selectTab(0)
                                }
                                return true
                            } else {
                                saveToStorage()
                                activity.finish()
                                return true
                            }
                        } else {
                            val loginActivity = this.activity as? LoginActivity
                            if(loginActivity == null) {
                                this.activity?.finish()
                                saveToStorage()
                                activity.finish()
                                return true
                            }
                        }
                    }
                }
                // Reached when not logged in, when there is no active fragment, or when
                // `LoginActivity` is in front.
                saveToStorage()
                return true
            }
        }
        // This is the only path that returns false. It finishes the passed activity and also
        // erases any pending stored link.
        activity.finish()
        DeepLinkStorage.clear()
        return false
    }

    /**
     * 구매 목록 화면 연결
     */
    companion object {
        /**
         * These are templates for matching only. The `title` argument is not kept as a field, so
         * it is never serialized.
         */
        @JvmField
        val purchaseLink = DeepLink("/purchase","교재 앱 구매목록 화면 실행", "main", null)

        /**
         * The `params` map here has one key, `cntntsNo`, with an empty value.
         */
        @JvmField
        val libraryLink = DeepLink("/library","교재 앱 구매목록 화면 실행", "main", mutableMapOf(Pair("cntntsNo", "")))
    }

    // DeepLink 임시 저장소
    object DeepLinkStorage {

        @JvmStatic
        fun load() : DeepLink? {
            // Any parse or storage exception gives null, and Gson also returns null for a null
            // string.
            return try {
                val key = DataStorage.KEY_DEEP_LINK
                val dataStr = DataStorage.getInfo(key)
                Gson().fromJson(dataStr, DeepLink::class.java) as DeepLink?
            }catch(e : Exception){
                null
            }
        }

        @JvmStatic
        fun clear() {
            val key = DataStorage.KEY_DEEP_LINK
            // Removing the single key discards the one pending link.
            DataStorage.remove(key)
        }
    }

    // DeepLink 임시 저장
    fun saveToStorage() {
        // Only one link can be pending, because each save overwrites the same key.
        val key = DataStorage.KEY_DEEP_LINK
        try {
            // Gson writes the fields `path`, `group` and `params`. A failure is swallowed, so
            // whatever value was already stored stays in place.
            val dataStr = Gson().toJson(this, DeepLink::class.java)
            DataStorage.setInfo(dataStr, key)
        } catch (e: Exception) {
        }
    }
}
