package com.evvaro.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池，执行网络等耗时任务
 */
public class ThreadPoolManager {
	private static ThreadPoolManager manager;
	private ExecutorService service = Executors.newFixedThreadPool(3);

	public static synchronized ThreadPoolManager getInstance() {
		if (manager == null) {
			manager = new ThreadPoolManager();
		}
		return manager;
	}

	public void addTask(Runnable task) {
		service.execute(task);
	}
}
