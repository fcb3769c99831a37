/*
 * Dialog button listener that ends the whole process with exit status 0 on click.
 */
package app.android.util;

import android.content.DialogInterface;

/**
 * 프로세스를 종료한다.
 */
public final class ExitOnClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        System.exit(0);
    }

}
