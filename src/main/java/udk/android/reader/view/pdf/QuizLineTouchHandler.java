package udk.android.reader.view.pdf;

import android.graphics.PointF;
import android.view.MotionEvent;

import annotation.render.WidgetAnnotation;
import quizdata.Quiz;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.quiz.QuizItem;
import udk.android.reader.pdf.quiz.QuizService;

/**
 * Drags a line quiz's line: the gesture detector installs it when a press lands on a line item's
 * widget (quizService.draggingAnnotation). The line follows the finger (dragPoint); lifted on the
 * widget of one of the quiz's answer fields, it answers the item with that field.
 */
public final class QuizLineTouchHandler implements TouchHandler2 {
    public final ReaderState state;
    public final QuizService quizService;
    /** Where the line being dragged ends (on the page, device pixels at the zoom). */
    public volatile PointF dragPoint;

    public QuizLineTouchHandler(ReaderState state, QuizService quizService) {
        this.state = state;
        this.quizService = quizService;
    }

    @Override
    public boolean onTouchDown(MotionEvent ev) {
        return onTouchMove(ev);
    }

    @Override
    public boolean onTouchMove(MotionEvent ev) {
        final Annotation from = quizService.draggingAnnotation;
        if (from != null) dragPoint = pagePoint(ev, from.page);
        state.pageLayout.dirty = true;
        return true;
    }

    @Override
    public boolean onTouchUp(MotionEvent ev) {
        final Annotation from = quizService.draggingAnnotation;
        quizService.draggingAnnotation = null;
        dragPoint = null;
        if (state.touchDelegate == this) state.touchDelegate = null;
        final QuizItem item = from instanceof WidgetAnnotation ? quizService.findItem(((WidgetAnnotation) from).formField.fullName) : null;
        if (item != null) {
            final PointF p = pagePoint(ev, from.page);
            final Annotation to = answerAt(item, from.page, p.x, p.y);
            if (to != null) quizService.answerLine(item, ((WidgetAnnotation) to).formField.fullName, from.page, from.rect, to.rect);
        }
        state.view.postInvalidate();
        return true;
    }

    /** The widget of an answer field of item's quiz at (x, y) on page; null when none is there. */
    Annotation answerAt(QuizItem item, int page, float x, float y) {
        final float zoom = state.pdf.getZoom();
        for (Quiz quiz : quizService.getQuizzes()) {
            if (!quiz.items.contains(item)) continue;
            for (QuizItem other : quiz.items) {
                for (Annotation widget : state.pdf.getFieldAnnotationsInPage(other.answer, page)) {
                    if (widget.contains(zoom, x, y)) return widget;
                }
            }
        }
        return null;
    }

    PointF pagePoint(MotionEvent ev, int page) {
        return new PointF(ev.getX() - state.view.pageLeft(page), ev.getY() - state.pageLayout.offsetY);
    }
}
