/*
 * Declares saving a list of HuangliJson entries, returning a boolean, and loading entries for a
 * beginTime to terminalTime range.
 */
package com.galbedex.base.net.service;

import android.content.Context;

import com.galbedex.base.dao.entity.HuangliJson;

import java.util.List;

/**
 * 黄历缓存
 */
public interface HuangliCache {

    boolean saveHuangli(Context context, List<HuangliJson> huangliJsonList);

    List<HuangliJson> loadHuangli(long beginTime, long terminalTime);
}
