/*
 * Adds a callback for a failed paged-data load to the base view callbacks.
 */
package com.galbedex.base.views.impl;

public interface IBaseListViewImpl extends IBaseViewImpl {
	/**
	 * 获取分页数据失败
	 */
	public abstract void onGetDataListFailed(Throwable e);

}
