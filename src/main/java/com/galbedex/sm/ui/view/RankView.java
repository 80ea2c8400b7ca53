/*
 * A view contract that shows a list of rank entries.
 */
package com.galbedex.sm.ui.view;

import com.galbedex.base.dao.entity.TotalRank;
import com.galbedex.base.views.impl.IBaseViewImpl;

import java.util.List;

public interface RankView extends IBaseViewImpl{
    void showRanks(List<TotalRank> datas);
}
