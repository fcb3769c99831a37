package udk.android.reader.view.pdf;

import android.graphics.PointF;

import java.util.List;

import markup.AnnotationPoints;
import udk.android.reader.pdf.CaretPosition;
import udk.android.reader.pdf.PDF;

/**
 * The text selection of a PDFView: a long press sets its start at the pressed character and a
 * drag moves its end (selecting while the drag lasts); a tap on a text column selects the column.
 * The selection is the text from selectionStart to selectionEnd on selectionPage; the pages shown
 * mark it. Carets are read and written under this object's monitor, the columns under lock.
 */
public final class TextSelectionService {
    public final PDFView view;
    public final PDF pdf;
    public final Object lock = new Object();

    /** The text columns of columnPage, the one made current by a TextColumnLoader, the one tapped. */
    public List<TextColumn> columns;
    public int columnPage;
    public TextColumn currentColumn;
    public int currentColumnIndex;
    public TextColumn selectedColumn;
    public int selectedIndex = -1;

    /** A drag is moving the selection's end. */
    public boolean selecting;
    /** A selection is shown. */
    public boolean selectionActive;
    public int selectionPage;
    public CaretPosition selectionStart;
    public CaretPosition selectionEnd;

    /** A text range picked by a long press (rangeStart to rangeEnd of the current page), where it lies, and who is told of it. */
    public List<AnnotationPoints> highlights;
    public CaretPosition rangeStart;
    public CaretPosition rangeEnd;
    public final java.util.ArrayList<TextSelectionListener> listeners = new java.util.ArrayList<TextSelectionListener>();

    public TextSelectionService(PDFView view) {
        this.view = view;
        this.pdf = view.pdf;
    }

    /** Starts a selection at a point of page (pixels at the current zoom, from the page's top left): the character there. */
    public boolean startSelection(int page, float x, float y) {
        final CaretPosition caret = pdf.findCaretPos(page, pdf.getZoom(), new PointF(x, y));
        if (caret == null) return false;
        synchronized (this) {
            selectionPage = page;
            selectionStart = caret;
            selectionEnd = caret;
            selecting = true;
            selectionActive = true;
        }
        invalidateSelection();
        return true;
    }

    /** While selecting, moves the selection's end to the character at a point of its page. */
    public void moveSelectionEnd(float x, float y) {
        if (!selecting) return;
        final CaretPosition caret = pdf.findCaretPos(selectionPage, pdf.getZoom(), new PointF(x, y));
        if (caret == null) return;
        synchronized (this) {
            selectionEnd = caret;
        }
        invalidateSelection();
    }

    /** Moves the selection's start (start true) or end to the character at a point of its page (a cursor dragged). */
    public void moveCursor(boolean start, float x, float y) {
        final CaretPosition caret = pdf.findCaretPos(selectionPage, pdf.getZoom(), new PointF(x, y));
        if (caret == null) return;
        synchronized (this) {
            if (!hasSelection()) return;
            if (start) selectionStart = caret;
            else selectionEnd = caret;
        }
        invalidateSelection();
    }

    /** Moves the selection's end by count characters within its text block (not before its start). */
    public void moveSelectionEndBy(int count) {
        synchronized (this) {
            if (!hasSelection()) return;
            final int floor = selectionStart.block == selectionEnd.block && selectionEnd.index >= selectionStart.index ? selectionStart.index : 0;
            selectionEnd = new CaretPosition(selectionEnd.block, Math.max(floor, selectionEnd.index + count));
        }
        invalidateSelection();
    }

    /** The drag that moves the selection's end is over; the selection stays. */
    public void cancelSelectionMove() {
        selecting = false;
    }

    public synchronized boolean hasSelection() {
        return selectionStart != null && selectionEnd != null;
    }

    public void clearSelection() {
        synchronized (this) {
            selectionStart = null;
            selectionEnd = null;
            selecting = false;
            selectionActive = false;
        }
        invalidateSelection();
    }

    /** The selected text; null with no selection. */
    public String getSelectedText() {
        final CaretPosition start, end;
        final int page;
        synchronized (this) {
            if (!hasSelection()) return null;
            start = selectionStart;
            end = selectionEnd;
            page = selectionPage;
        }
        return pdf.getTextInRange(page, start, end);
    }

    /** Where the selection lies on page (quads in PDF space); null when it is not on page. */
    public AnnotationPoints getSelectionRegion(int page) {
        final CaretPosition start, end;
        synchronized (this) {
            if (!hasSelection() || page != selectionPage) return null;
            start = selectionStart;
            end = selectionEnd;
        }
        return pdf.getTextRegionInRange(page, start, end);
    }

    /** Where the selection's start cursor stands on its page at scale (pixels): the top left of its first character. */
    public PointF getStartCursor(float scale) {
        final android.graphics.RectF first = cursorLine(scale, true);
        return new PointF(first.left, first.top);
    }

    /** Where the selection's end cursor stands on its page at scale (pixels): the bottom right of its last character. */
    public PointF getEndCursor(float scale) {
        final android.graphics.RectF last = cursorLine(scale, false);
        return new PointF(last.right, last.bottom);
    }

    /** The first (or last) line of the selection at scale; the selection must have a glyph. */
    private android.graphics.RectF cursorLine(float scale, boolean first) {
        final int page;
        synchronized (this) {
            page = selectionPage;
        }
        final double[] q = getSelectionRegion(page).points;
        final int i = first ? 0 : q.length - 8;
        final int[] d = pdf.devPts(page, scale, new double[] {q[i], q[i + 1], q[i + 2], q[i + 3], q[i + 4], q[i + 5], q[i + 6], q[i + 7]});
        final android.graphics.RectF r = new android.graphics.RectF(d[0], d[1], d[0], d[1]);
        for (int k = 2; k + 1 < d.length; k += 2) r.union(d[k], d[k + 1]);
        return r;
    }

    /** Loads page's text columns in the background and makes the one at index current. */
    public void loadColumns(int page, int index) {
        new TextColumnLoader(this, page, index).start();
    }

    /** Selects the text column at a point of page (pixels at the current zoom), in the background. */
    public void selectColumnAt(int page, float x, float y) {
        new TextColumnSelectThread(this, page, x, y, new ColumnSelectFallback(view)).start();
    }

    /** The columns changed: the view redraws. */
    public void refreshColumns() {
        view.postInvalidate();
    }

    /** Whether page's columns are loaded and it has text. */
    public boolean isSelectablePage(int page) {
        synchronized (lock) {
            return columnPage == page && columns != null && !columns.isEmpty();
        }
    }

    /** After columns were loaded: a page without text tells the user so. */
    public void notifyColumnsLoaded(boolean found) {
        if (!found) view.post(new TextSettingLowDensityView(view));
    }

    public void invalidateSelection() {
        view.postInvalidate();
    }

    /** Whether a column of page is tapped. */
    public boolean hasColumnSelection(int page) {
        synchronized (lock) {
            return selectedColumn != null && columnPage == page;
        }
    }

    /** The tapped column becomes the selection; active keeps it shown. */
    public void applyColumnSelection(boolean active) {
        final TextColumn column;
        final int page;
        synchronized (lock) {
            column = selectedColumn;
            page = columnPage;
        }
        if (column == null) return;
        synchronized (this) {
            selectionPage = page;
            selectionStart = column.start;
            selectionEnd = column.end;
            selecting = false;
            selectionActive = active;
        }
        invalidateSelection();
    }
}
