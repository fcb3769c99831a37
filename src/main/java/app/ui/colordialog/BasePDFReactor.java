package app.ui.colordialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * Asks for a file's path: the path typed (starting with file) is read from pathInput by the
 * dialog's button listener. The folder the path starts from (root) is shown above it.
 */
public final class BasePDFReactor extends AlertDialog {
   public final File root;
   public final boolean forSave;
   public final EditText pathInput;
   /** The path's input, as the keyboard listener reads it. */
   public final EditText inputView;

   public BasePDFReactor(Context context, File file, File root, boolean forSave) {
      super(context);
      this.root = root;
      this.forSave = forSave;
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.VERTICAL);
      TextView rootLabel = new TextView(context);
      rootLabel.setText(root == null ? "" : root.getAbsolutePath());
      layout.addView(rootLabel);
      this.pathInput = new EditText(context);
      this.pathInput.setSingleLine(true);
      this.pathInput.setText(file == null ? "" : file.getAbsolutePath());
      this.inputView = this.pathInput;
      this.pathInput.setOnEditorActionListener(new HideKeyboardListener(this, context));
      layout.addView(this.pathInput);
      this.setTitle(forSave ? "Save As" : "Open");
      this.setView(layout);
   }
}
