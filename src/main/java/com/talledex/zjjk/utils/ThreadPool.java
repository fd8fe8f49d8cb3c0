package com.talledex.zjjk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池; shutdown之后再次取用时重新创建.
 */
public class ThreadPool {
	private static ExecutorService defaultPool;
	private static ExecutorService cmd03Pool;

	public static synchronized ExecutorService getDefaultThreadPool() {
		if (defaultPool == null || defaultPool.isShutdown()) {
			defaultPool = Executors.newCachedThreadPool();
		}
		return defaultPool;
	}

	/** 单线程, 保证连续的上传命令按顺序执行 */
	public static synchronized ExecutorService getSinglePoolForCmd03() {
		if (cmd03Pool == null || cmd03Pool.isShutdown()) {
			cmd03Pool = Executors.newSingleThreadExecutor();
		}
		return cmd03Pool;
	}

	public static synchronized void shutdown() {
		if (defaultPool != null) {
			defaultPool.shutdown();
		}
		if (cmd03Pool != null) {
			cmd03Pool.shutdown();
		}
	}
}
