/*
 * Sets a connected mobile network with cellular transport as active through Robolectric shadows
 * and sends a connectivity broadcast to NetworkReceiver. It then reads the resulting status and
 * type from the NetworkSubjects holders. Those holders keep their last values, so the assertions
 * read state written by this receiver call.
 */
package kr.co.obdafen.ebook.common

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class NetworkReceiverTest {
    @Test
    fun aConnectedMobileNetworkIsReportedOnlineAndCellular() {
        val context: Context = RuntimeEnvironment.getApplication()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A NetworkInfo that is connected, of mobile type and available.
        val info = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED
        )
        shadowOf(cm).setActiveNetworkInfo(info)
        // A mobile network that also offers SUPL (capability 1, the number of TRANSPORT_WIFI).
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_SUPL)
        // The capabilities are attached to the active network, so the receiver finds them through
        // it.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)

        // onReceive is called directly with the same NetworkInfo as an extra, as a connectivity
        // broadcast would carry it.
        NetworkReceiver().onReceive(
            context,
            Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info)
        )

        assertEquals(NetStatus.online, NetworkSubjects.netStatus.value)
        // The cellular transport must win over the extra SUPL capability.
        assertEquals(NetType.cellular, NetworkSubjects.netType.value)
    }
}
