/*
 * Hides the soft keyboard for the owner's inputView when an editor action comes with no key event
 * or on key release (action 1, ACTION_UP). It always returns true, so the action is treated as
 * handled.
 */
package app.ui.colordialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public final class HideKeyboardListener implements TextView.OnEditorActionListener {
   @Override
   public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      if (event == null || event.getAction() == 1) {
         InputMethodManager imm = (InputMethodManager)this.context.getSystemService("input_method");
         imm.hideSoftInputFromWindow(this.owner.inputView.getWindowToken(), 0);
      }

      return true;
   }

   public final BasePDFReactor owner;
   public final Context context;

   public HideKeyboardListener(BasePDFReactor owner, Context context) {
      this.owner = owner;
      this.context = context;
   }
}
