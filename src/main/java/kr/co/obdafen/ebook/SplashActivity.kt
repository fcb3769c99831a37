package kr.co.obdafen.ebook

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import kr.co.obdafen.ebook.common.ActivityResultCallbacks
import kr.co.obdafen.ebook.common.NoticeDialog
import kr.co.obdafen.ebook.data.DataStorage

/**
 * Started over the login screen: until the user has chosen the app's storage folder it shows the
 * storage-access notice. Agree opens the system's folder picker, whose result ActivityResultCallbacks
 * keeps as DataStorage's root folder (a cancelled pick closes this activity); deny closes it.
 */
class SplashActivity : AppCompatActivity() {
    private val folderPicker =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultCallbacks(0, this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DataStorage.init(this)
        if (!DataStorage.isRootDirExist()) {
            NoticeDialog(this, { folderPicker.launch(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)) }, { finish() }).show()
        }
    }

    override fun onResume() {
        super.onResume()
        if (DataStorage.isRootDirExist()) finish()
    }
}
