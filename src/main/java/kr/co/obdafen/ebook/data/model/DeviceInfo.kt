package kr.co.obdafen.ebook.data.model

import android.os.Build
import java.util.UUID

/**
 * This device as the servers see it: OS version, model name and the app's device id.
 */
class DeviceInfo : BaseInfo {
    var osVer: String = Build.VERSION.RELEASE ?: ""
    var modelNm: String = Build.MODEL ?: ""
    var deviceId: String = UUID.randomUUID().toString()
}
