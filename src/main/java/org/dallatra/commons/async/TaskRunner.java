package org.dallatra.commons.async;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task off the UI thread, then hands the outcome back to the UI thread.
 */
public final class TaskRunner {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private TaskRunner() {
	}

	/**
	 * Runs background on a new thread; then onSuccess on the UI thread, or onError there when
	 * background threw.
	 */
	public static void run(final Runnable background, final Runnable onSuccess, final Runnable onError) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable next = onSuccess;
				try {
					background.run();
				} catch (Throwable e) {
					e.printStackTrace();
					next = onError;
				}
				handler.post(next);
			}
		}).start();
	}
}
