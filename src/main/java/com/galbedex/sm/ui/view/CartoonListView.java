/*
 * A list view contract that shows a main test entry and a list of cartoons.
 */
package com.galbedex.sm.ui.view;

import com.galbedex.base.dao.entity.MainTestViewJson;
import com.galbedex.base.dao.entity.SmCartoon;
import com.galbedex.base.views.impl.IBaseListViewImpl;

import java.util.List;

public interface CartoonListView extends IBaseListViewImpl {
    void showMainTestList(MainTestViewJson mainTest);
    void showCartoons(List<SmCartoon> cartoons);
}
