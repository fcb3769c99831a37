/*
 * Checks how the app reactor turns login and logout actions into state. A login stores the user
 * info and raises the static logged-in flag; a logout clears that flag.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AppReactorTest {
    @Test
    fun loginAndLogoutActionsChangeTheAppState() {
        val reactor = AppReactor()
        val logouts = ArrayList<Boolean>()
        // The subscription records every emitted logout value, starting with the state held when
        // it subscribes.
        reactor.state.map { it.logout }.subscribe { logouts.add(it) }

        reactor.action.accept(AppReactor.AppAction.LoginInfoAction(UserInfo().apply { userHash = "h" }))
        assertTrue(AppReactor.AppState.isLoggedIn)
        assertEquals("h", reactor.currentState.userInfo.userHash)

        reactor.action.accept(AppReactor.AppAction.LogoutAction())
        assertFalse(AppReactor.AppState.isLoggedIn)
        // The logout flag is raised once and lowered again.
        assertEquals(listOf(false, false, true, false), logouts)
    }
}
