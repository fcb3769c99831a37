/*
 * Shows the text as a short toast (duration 0, LENGTH_SHORT) when run; like any Toast, it needs a
 * thread with a Looper, such as the main thread.
 */
package app.ui.colordialog;

import android.content.Context;
import android.widget.Toast;

public final class ToastRunnable implements Runnable {
   @Override
   public final void run() {
      Toast.makeText(this.context, this.text, 0).show();
   }

   public final Context context;
   public final CharSequence text;

   public ToastRunnable(Context context, CharSequence text) {
      this.context = context;
      this.text = text;
   }
}
