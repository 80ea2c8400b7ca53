/*
 * Declares the callbacks a view gets for no network, a finished cache load, and a data load that
 * completes or fails.
 */
package com.galbedex.base.views.impl;

public interface IBaseViewImpl {
	/**
	 * 无网络
	 */
	public abstract void showNoNetWork();

	/**
	 * 加载缓存取完成
	 */
	public abstract void onLoadCacheSuccess();

	/**
	 * 加载数据完成
	 */
	public abstract void onLoadDataCompleted();

	/**
	 * 加载数据失败
	 */
	public abstract void onLoadDataFailed(String msg);
}
