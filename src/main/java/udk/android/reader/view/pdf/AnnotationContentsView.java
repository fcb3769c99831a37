package udk.android.reader.view.pdf;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import annotation.render.ReplyAnnotation;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;

/**
 * An annotation's contents to read and edit, with its replies and a field for a new reply
 * (shown by startReply). closeButton adds a Close button that runs the close handler;
 * saveOnClose records the edits when it closes (a dialog records them with its OK instead).
 */
public class AnnotationContentsView extends LinearLayout {
    public final PDF pdf;
    public final Annotation annotation;
    public final boolean saveOnClose;
    public final EditText contents;
    public final EditText reply;
    public final LinearLayout replies;
    Runnable onClose;

    public AnnotationContentsView(Context context, PDF pdf, Annotation annotation, boolean closeButton, boolean saveOnClose) {
        super(context);
        this.pdf = pdf;
        this.annotation = annotation;
        this.saveOnClose = saveOnClose;
        setOrientation(VERTICAL);
        final TextView title = new TextView(context);
        title.setText(annotation.author != null && annotation.author.length() > 0 ? annotation.author : annotation.getDisplayName());
        addView(title);
        contents = new EditText(context);
        contents.setText(annotation.contents);
        addView(contents);
        replies = new LinearLayout(context);
        replies.setOrientation(VERTICAL);
        final ScrollView scroll = new ScrollView(context);
        scroll.addView(replies);
        addView(scroll);
        final List<ReplyAnnotation> list = pdf.getAnnotationReplies(annotation.page, annotation.refNum, true);
        if (list != null) {
            for (ReplyAnnotation r : list) {
                final TextView line = new TextView(context);
                line.setText((r.author != null ? r.author + ": " : "") + (r.contents != null ? r.contents : ""));
                replies.addView(line);
            }
        }
        reply = new EditText(context);
        reply.setHint("Reply");
        reply.setVisibility(GONE);
        addView(reply);
        if (closeButton) {
            final Button close = new Button(context);
            close.setText("Close");
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
            addView(close);
        }
    }

    public void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }

    /** The new reply's field is shown and takes the focus. */
    public void startReply() {
        reply.setVisibility(VISIBLE);
        reply.requestFocus();
    }

    /** Records the edits (with saveOnClose) and runs the close handler. */
    public void close() {
        if (saveOnClose) save(pdf.getAnnotationService());
        if (onClose != null) onClose.run();
    }

    /** Records the contents when they were changed, and the reply typed as a new reply (by the configured author). */
    public void save(AnnotationManager service) {
        final String text = contents.getText().toString();
        if (!text.equals(annotation.contents == null ? "" : annotation.contents)) service.setContents(annotation, text, true, false);
        final String answer = reply.getText().toString();
        if (answer.length() > 0) {
            service.createReply(annotation.page, annotation.refNum, null, LibConfiguration.ANNOTATION_AUTHOR, answer);
            reply.setText("");
        }
    }
}
