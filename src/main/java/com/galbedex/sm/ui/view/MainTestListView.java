/*
 * A list view contract whose single method must accept a null main test value.
 */
package com.galbedex.sm.ui.view;

import com.galbedex.base.dao.entity.MainTestViewJson;
import com.galbedex.base.views.impl.IBaseListViewImpl;

import org.jetbrains.annotations.Nullable;

public interface MainTestListView extends IBaseListViewImpl {
    void showMainTest(@Nullable MainTestViewJson mainTests);
}
