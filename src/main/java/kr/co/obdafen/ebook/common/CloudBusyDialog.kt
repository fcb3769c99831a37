/*
 * Covers the whole screen and swallows every touch while showing; lifting a finger shows the
 * base_ebook_view_cloud_doing message as a short toast.
 */
package kr.co.obdafen.ebook.common

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.Toast
import kr.co.obdafen.ebook.R

class CloudBusyDialog(context: Context) : Dialog(context)
{
    /**
     * Set by the toast callbacks, so a tap while a toast is on screen does not queue another.
     */
    private var toastShowing = false
    override fun onTouchEvent(event: MotionEvent): Boolean
    {
        if(event.action == MotionEvent.ACTION_UP)
        {
            if(!toastShowing) Toast.makeText(context, context.getString(R.string.base_ebook_view_cloud_doing), Toast.LENGTH_SHORT).run{
                addCallback(object : Toast.Callback(){
                    override fun onToastHidden() {
                        super.onToastHidden()
                        toastShowing = false
                    }
                    override fun onToastShown() {
                        super.onToastShown()
                        toastShowing = true
                    }
                })
                show()
            }
        }
        // Returning true consumes each event, including those that show no toast.
        return true
    }
    override fun show() {
        // The window is sized and colored only after super.show(), and the dim behind it is
        // removed so only this background covers the screen.
        super.show()
        window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#B2FFFFFF")))
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }
}
