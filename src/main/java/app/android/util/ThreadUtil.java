package app.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.view.m0;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import udk.android.code.KeepName;
import udk.android.reader.view.pdf.PDFView;

/**
 * Thread 관련 Utility
 */
@KeepName
public class ThreadUtil {

	public static interface CustomProgress {}
	
	private static CustomProgress customProgress = null;

	public static void asyncUiExecuteAfterViewLayouted(final View view, final Runnable runnable) {
		checkAndRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Waits for a layout where both sides are at least 1 px, then posts runnable to
				// the view's thread.
				if (view.getWidth() >= 1 && view.getHeight() >= 1) {
					view.post(runnable);
					return;
				}
				view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						if (v.getWidth() >= 1 && v.getHeight() >= 1) {
							v.removeOnLayoutChangeListener(this);
							v.post(runnable);
						}
					}
				});
			}
		});
	}

	public static void backgroundExecuteWithProgressDialog(final Context cxt, final String message, final Runnable runnable,
			final Runnable callback) {
		checkAndRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				uiBackgroundExecuteWithProgressDialog(cxt, message, runnable, callback);
			}
		});
	}

	/**
	 * 현재 Thread 가 UI Thread 인 경우에는 새 Thread 에서 수행시키고, 그 외에는 현재 Thread 에서 수행 시킨다.
	 *
	 * @param runnable
	 */
	public static void checkAndRunOnBackgroundThread(Runnable runnable) {
		// Off the main looper, runnable runs inline on the caller's thread.
		if (Looper.getMainLooper() != Looper.myLooper()) {
			runnable.run();
		} else {
			new Thread(runnable).start();
		}
	}

	/**
	 * 현재 Thread 를 체크해서 Background Thread 에서 수행해야 하는 경우, Background Thread 로 수행시키고 (inner Thread),<br>
	 * join 을 통해 자신(UI Thread 현재 Thread)의 수행을 대기 한다.<br>
	 * <ul>
	 * <li>주의 - Network Job 등 처리 시간이 아주 긴 작업을 수행할 경우, ANR 에 걸리지 않도록 주의가 필요 하다.</li>
	 * </ul>
	 *
	 * @param runnable
	 */
	public static void checkAndRunOnBackgroundThreadWithJoin(Runnable runnable) {
		if (isUiThread()) {
			Thread runnableThread = new Thread(runnable);
			runnableThread.start();

			// Blocks the UI thread until runnable finishes.
			joinQuietly(runnableThread);
		} else {
			runnable.run();
		}
	}

	/**
	 * 현재 Thread 가 UI Thread 이면 바로 수행하고, 아니면 UI Thread 로 post 하여 수행 시킨다.
	 *
	 * @param runnable
	 */
	public static void checkAndRunOnUiThread(Runnable runnable) {
		Looper mainLooper = Looper.getMainLooper();
		if (mainLooper == Looper.myLooper()) {
			runnable.run();
		} else {
			new Handler(mainLooper).post(runnable);
		}
	}

	/**
	 * Get All thread stack trace
	 *
	 * @return
	 */
	public static Map<Thread, StackTraceElement[]> getAllRunningThreadStackTrace()
	{
		return Thread.getAllStackTraces();
	}

	/**
	 * Get All thread
	 *
	 * @return
	 */
	public static List<Thread> getAllRunningThreads()
	{
		ThreadGroup topGroup = Thread.currentThread().getThreadGroup();

		// search top thread group (it's JVM main thread group)
		while (topGroup.getParent() != null)
		{
			topGroup = topGroup.getParent();
		}

		// enumerates thread in the top thread group and sub groups (means JVM total thread)
		int activeCount = topGroup.activeCount();
		Thread[] threads = null;
		while (true)
		{
			threads = new Thread[activeCount];
			// A full array may mean threads were left out, so the array is doubled and the count
			// retried, for example 8 to 16 slots. Unused slots stay null.
			if (topGroup.enumerate(threads, true) == threads.length)
			{
				activeCount = threads.length * 2;
			}
			else
			{
				break;
			}
		}

		List<Thread> threadList = new ArrayList<Thread>();

		for (Thread t : threads)
		{
			if (t != null)
			{
				threadList.add(t);
			}
		}

		return threadList;
	}

	/**
	 * @return
	 */
	@KeepName
	public static boolean isUiThread() {
		return Looper.getMainLooper() == Looper.myLooper();
	}

	/**
	 * @param numRunner
	 */
	public static void joinQuietly(Thread numRunner) {
		try {
			numRunner.join();
		} catch (InterruptedException e) {
			m0.o(e.getMessage(), e);
		}
	}

	public static void setCustomProgress(CustomProgress c)
	{
		customProgress = c;
	}

	/**
	 * @param millis
	 */
	public static void sleepQuietly(long millis) {
		try {
			// An interrupt is logged and swallowed, which clears the thread's interrupt flag.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			m0.o(e.getMessage(), e);
		}
	}

	public static void uiBackgroundExecuteWithProgressDialog(final Context cxt, final String message, final Runnable runnable,
			final Runnable callback) {
		// Any non-null customProgress must be a PDFView.PdfProgress, or the cast throws.
		if (customProgress == null)
		{
			// Must run on a UI thread; backgroundExecuteWithProgressDialog makes that hop first.
			final ProgressDialog dialog = ProgressDialog.show(cxt, null, message, true, false);
			new Thread() {
				@Override
				public void run() {
					runnable.run();

					checkAndRunOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();

							if (callback != null) {
								callback.run();
							}
						}
					});
				};
			}.start();
		}
		else
		{
			((PDFView.PdfProgress)customProgress).pdfView.showProgress();
			new Thread() {
				@Override
				public void run() {
					runnable.run();

					checkAndRunOnUiThread(new Runnable() {
						@Override
						public void run() {
							((PDFView.PdfProgress)customProgress).pdfView.hideProgress();

							if (callback != null) {
								callback.run();
							}
						}
					});
				};
			}.start();
		}
	}

	/**
	 * @param lock
	 * @param watingTime
	 */
	public static void waitQuietly(Object lock, long watingTime) {
		try {
			// The caller must hold lock's monitor. A waitingTime of 0 waits until notified.
			lock.wait(watingTime);
		} catch (InterruptedException e) {
			m0.o(e.getMessage(), e);
		}
	}

}
