/*
 * Each test opens a fresh PDFView over a PDF made in that test's temporary folder, then checks
 * what a worker did through counters or a latch. The page-wait tests start threads, sleep briefly
 * to show nothing fires while the view stays on page 1, move the view with gotoPage, and join with
 * a timeout before counting runs. The free-text test swaps the view's inputHandler for a dynamic
 * proxy that records setCursor, runs the task on the test thread, then checks selection and
 * cursor.
 */
package udk.android.reader.view.pdf;

import static org.junit.Assert.*;


import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import annotation.render.FreeTextAnnotation2;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.TestPdfs;

/** The viewer's small workers: waits for a page move (PageWaitThread, PageWaitThread2), a free text readied for typing (AnnotationRefreshTask). */
@RunWith(RobolectricTestRunner.class)
public class ViewerTasksTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The rule gives each test its own root folder, so every call writes its own doc.pdf there and
     * returns it opened in a view.
     */
    private PDFView open() throws Exception {
        return TestPdfs.openInView(TestPdfs.make(tmp.getRoot(), "doc.pdf", null));
    }

    @Test public void actionRunsOnlyWhenTheViewArrivesAtItsPage() throws Exception {
        PDFView view = open();
        final AtomicInteger runs = new AtomicInteger();
        PDF.PageMoveAction action = new PDF.PageMoveAction() {
            @Override public void run() { runs.incrementAndGet(); }
        };
        // Both waiters share one action and one counter, so the final count shows how many of them
        // ran: 1 means the page-2 waiter ran and the page-3 one did not.
        Thread toTwo = new PageWaitThread(view, 1, 2, action);
        Thread toThree = new PageWaitThread(view, 1, 3, action);
        toTwo.start();
        toThree.start();
        // A timing window for both threads to begin waiting, not a guarantee that they have.
        Thread.sleep(250);
        assertEquals("nothing runs while the view stays on page 1", 0, runs.get());
        assertTrue(view.gotoPage(2));
        // join(2000) bounds the wait, so a waiter that never finishes leads to a failing count
        // rather than a hung test.
        toTwo.join(2000);
        toThree.join(2000);
        // the move to page 2 runs the action waiting for page 2 and drops the one waiting for page 3
        assertEquals(1, runs.get());
    }

    @Test public void taskRunsWhenTheViewLeavesItsPage() throws Exception {
        PDFView view = open();
        final AtomicInteger runs = new AtomicInteger();
        // Given page 1, this waiter is expected to run once the view moves off page 1, here to
        // page 3.
        Thread waiter = new PageWaitThread2(view, 1, new PDF.PendingTask() {
            @Override public void run() { runs.incrementAndGet(); }
        });
        waiter.start();
        Thread.sleep(250);
        assertEquals(0, runs.get());
        assertTrue(view.gotoPage(3));
        waiter.join(2000);
        assertEquals(1, runs.get());
    }

    @Test public void freeTextIsSelectedAndItsCursorSet() throws Exception {
        PDFView view = open();
        FreeTextAnnotation2 text = view.getAnnotationService().createFreeTextAnnotation(1);
        final AtomicInteger cursor = new AtomicInteger(-1);
        final CountDownLatch set = new CountDownLatch(1);
        // Every proxied InputHandler call returns null; only setCursor is acted on, storing its
        // first argument and releasing the latch.
        view.inputHandler = (InputHandler) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {InputHandler.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("setCursor")) {
                        cursor.set((Integer) args[0]);
                        set.countDown();
                    }
                    return null;
                });
        new AnnotationRefreshTask(view, text, 0).run();
        assertSame(text, view.getAnnotationService().selectedAnnotation);
        // The latch lets the check pass whether setCursor arrives during run() or afterwards,
        // within two seconds.
        assertTrue(set.await(2, TimeUnit.SECONDS));
        // The counter starts at -1, so 0 here shows setCursor was really called rather than left
        // unset.
        assertEquals(0, cursor.get());
    }
}
