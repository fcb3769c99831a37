/*
 * Opens an annotation's contents in one of three ways, chosen by the configured open type: a
 * separate activity, a popup window over the PDF view, or an alert dialog. The task clears the
 * annotation selection on the calling thread, then posts the UI work to the view. When the focus
 * flag is set, each way also starts a reply: the activity gets an intent extra, while the popup
 * and the dialog run a ReplyStarter on their contents view.
 */
package udk.android.reader.view.pdf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;
import app.android.util.SystemUtil;

public final class AnnotationPopupTask implements Runnable {
    public final PDFView view;
    public final AnnotationManager service;
    public final Annotation annotation;
    public final boolean focus;


    public AnnotationPopupTask(
                                            PDFView pdfView,
                                            AnnotationManager annotationService,
                                            Annotation annotation,
                                            boolean startWithReply
                                    ) {
        this.view = pdfView;
        this.service = annotationService;
        this.annotation = annotation;
        this.focus = startWithReply;
    }

    @Override
    public void run() {
        // Selection is cleared before the posted work, so the annotation is no longer selected by
        // the time its contents open.
        this.service.clearSelection();
        this.view.post(new Runnable() {
            @Override
            public void run() {
                // An open type other than 1, 2 or 3 matches no case, and nothing opens.
                switch (LibConfiguration.ANNOTATION_CONTENTS_OPENTYPE) {
                    case 1: {
                        // Navigate to comment screen
                        Context context = view.getContext();
                        Intent intent = new Intent(context, AnnotationContentsActivity.class);
                        intent.putExtra("page", annotation.page);
                        intent.putExtra("refNo", annotation.refNo);
                        intent.putExtra("pdfUid", view.pdf.getUnsafeUidForOpenTime());
                        // The intent carries only the uid, so the PDF is put in the activity's
                        // static map under that same key for the activity to find.
                        AnnotationContentsActivity.documents.put(view.pdf.getUnsafeUidForOpenTime(), view.pdf);
                        if (focus) {
                            intent.putExtra("startWithReply", true);
                        }
                        context.startActivity(intent);
                        return;
                    }

                    case 2: {
                        // Show contents popup window
                        Context context = view.getContext();
                        AnnotationContentsView contentsView = new AnnotationContentsView(context, view.pdf, annotation, true, true);
                        PopupWindow window = new PopupWindow(contentsView, view.getWidth(), view.getHeight(), true);
                        // showAsDropDown anchors below the view's lower-left corner and adds the
                        // offsets to that point. A 1080 by 1920 view gives offsets of -1080 and
                        // -1920 for a window of the same size.
                        window.showAsDropDown(view, 0 - view.getWidth(), 0 - view.getHeight());
                        // Closing the contents view is routed to a CloseHandler that holds this
                        // window.
                        contentsView.setOnClose(new CloseHandler(6, window));
                        if (focus) {
                            new ReplyStarter(contentsView).run();
                        }
                        return;
                    }

                    case 3: {
                        // Show contents dialog
                        Context context = view.getContext();
                        AnnotationContentsView contentsView = new AnnotationContentsView(context, view.pdf, annotation, false, false);
                        if (SystemUtil.needWhiteBackgroundForTheme(context)) {
                            // -1 as an ARGB int is opaque white; it is used only when the theme
                            // needs a white background.
                            contentsView.setBackgroundColor(-1);
                        }
                        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(annotation.title).setView(contentsView).create();
                        // The OK listener is given the contents view, the dialog and the
                        // annotation service.
                        dialog.setButton("OK", new AnnotationContentsOkListener(contentsView, dialog, service));
                        dialog.show();
                        // The reply is started only after the dialog has been shown.
                        if (focus) {
                            new ReplyStarter(contentsView).run();
                        }
                        return;
                    }
                }
            }
        });
    }
}
