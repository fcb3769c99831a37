/*
 * Handles the full-screen button. When the PDF view has a full-screen-video listener, the click
 * hands off to it. Otherwise it asks the system to open the current media as video through a VIEW
 * intent. On both paths the player is released afterwards.
 */
package pdf.media;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.view.m0;

import udk.android.reader.view.pdf.PDFView;
import udk.android.widget.media.MediaPlayView;

public final class VideoPlayClickListener implements View.OnClickListener {
    public final PDFView pdfView;
    public final MediaPlayView mediaView;
    public final Context context;
    public VideoPlayClickListener (PDFView pdfView, MediaPlayView mediaView, Context context) {
        this.pdfView = pdfView;
        this.mediaView = mediaView;
        this.context = context;
    }
    @Override
    public final void onClick (View v) {
        if (pdfView.getOnFullScreenVideoListener() != null) {
            PDFView.OnFullScreenVideoListener listener = pdfView.getOnFullScreenVideoListener();
            mediaView.getCurrentMedia();
            listener.onFullScreenVideo();
        } else try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(mediaView.getCurrentMedia(), "video/*");
            context.startActivity(intent);
        } catch (Exception e) {
            m0.o(e.getMessage(), e);
        }
        // Runs on both paths after the hand-off, with false as its argument.
        mediaView.releasePlayer(false);
    }
}
