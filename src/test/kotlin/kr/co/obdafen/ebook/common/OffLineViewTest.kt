/*
 * Sets a message id on an OffLineView and checks that the shown text is the offline template
 * filled with that message.
 */
package kr.co.obdafen.ebook.common

import org.robolectric.RuntimeEnvironment
import android.content.Context
import kr.co.obdafen.ebook.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OffLineViewTest {
    @Test
    fun theOfflineMessageNamesWhatCannotBeUsed() {
        val context: Context = RuntimeEnvironment.getApplication()
        val view = OffLineView(context, null)

        view.setMessageTextId(R.string.base_error_setting_go_webview_on_offline)

        // The expected text formats offline_view_message with the named string as its argument.
        assertEquals(
            context.getString(R.string.offline_view_message, context.getString(R.string.base_error_setting_go_webview_on_offline)),
            view.tvMessage.text.toString()
        )
    }
}
