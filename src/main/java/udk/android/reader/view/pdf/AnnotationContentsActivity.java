package udk.android.reader.view.pdf;

import android.app.Activity;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;

/**
 * An annotation's contents on a screen of their own: the extras name the document (pdfUid, a
 * document the popup task registered as open), the page and the annotation (refNo);
 * startWithReply opens it in reply mode. Its Close button records the edits and leaves.
 */
public class AnnotationContentsActivity extends Activity {
    /** The open documents whose annotations may be shown, by their uid for this opening. */
    public static final Map<String, PDF> documents = Collections.synchronizedMap(new HashMap<String, PDF>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PDF pdf = documents.get(getIntent().getStringExtra("pdfUid"));
        final Annotation annotation = pdf == null ? null : pdf.getAnnotationService().findAnnotation(getIntent().getIntExtra("page", 0), getIntent().getIntExtra("refNo", 0));
        if (annotation == null) {
            finish();
            return;
        }
        final AnnotationContentsView contentsView = new AnnotationContentsView(this, pdf, annotation, true, true);
        contentsView.setOnClose(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        setContentView(contentsView);
        if (getIntent().getBooleanExtra("startWithReply", false)) new ReplyStarter(contentsView).run();
    }
}
