package com.galtefen.commons.threads;

public class ThreadHelper {

	/**
	 * @return a daemon thread running the runnable (not started)
	 */
	public static Thread createThread(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		return thread;
	}
}
