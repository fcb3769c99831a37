package udk.android.reader.view.pdf;

import android.widget.PopupWindow;

/** Closes the window an annotation's contents are shown in; code says which window it is (6: the contents popup). */
public final class CloseHandler implements Runnable {
    public final int code;
    public final PopupWindow window;

    public CloseHandler(int code, PopupWindow window) {
        this.code = code;
        this.window = window;
    }

    @Override
    public void run() {
        window.dismiss();
    }
}
