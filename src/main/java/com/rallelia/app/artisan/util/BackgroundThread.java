package com.rallelia.app.artisan.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One shared worker thread for short jobs that must not run on the main thread; jobs run one
 * after another in the order posted.
 */
public class BackgroundThread {

	private static final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "BackgroundThread");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static void post(Runnable runnable) {
		mExecutor.execute(runnable);
	}
}
