/*
 * Broadcast receiver that publishes connectivity to two shared subjects. Online or offline status
 * goes to netStatus, taken from the broadcast's network info extra. Wifi or cellular type goes to
 * netType, taken from the active network's capabilities, or from the older active network info
 * when those give no answer.
 */
package kr.co.obdafen.ebook.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo

class NetworkReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context makes this cast throw, because null cannot become the non-null
        // ConnectivityManager type.
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // 네트워크 Connection Status 확인
        intent?.extras?.let { bundle ->
            val info = bundle[ConnectivityManager.EXTRA_NETWORK_INFO] as NetworkInfo
            // Only a non-connected state flagged with EXTRA_NO_CONNECTIVITY reports offline; any
            // other state, such as connecting, reports online.
            if (info.state == NetworkInfo.State.CONNECTED) {
                NetworkSubjects.netStatus.onNext(NetStatus.online)
            } else if (intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                    false
                )
            ) {
                NetworkSubjects.netStatus.onNext(NetStatus.offline)
            } else {
                // else 를 online 으로 처리
                NetworkSubjects.netStatus.onNext(NetStatus.online)
            }
        }

        val network = cm.activeNetwork
        val nc = cm.getNetworkCapabilities(network)
        if (nc != null) {
            // VPN transport counts as wifi, both here and in the fallback below.
            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(
                    NetworkCapabilities.TRANSPORT_VPN
                )
            ) {
                NetworkSubjects.netType.onNext(NetType.wifi)
                return
            } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                NetworkSubjects.netType.onNext(NetType.cellular)
                return
            }
        }
        // 현재 활성화된 네트워크를 지정
        // 네트워크 종류 지정
        val networkInfo = cm.activeNetworkInfo
        // Reached when capabilities are null or show no wifi, VPN or cellular transport; other
        // network types publish nothing.
        if (networkInfo != null) {
            if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                NetworkSubjects.netType.onNext(NetType.wifi)
            } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                NetworkSubjects.netType.onNext(NetType.cellular)
            } else if (networkInfo.type == ConnectivityManager.TYPE_VPN) {
                NetworkSubjects.netType.onNext(NetType.wifi)
            }
        }
    }
}
