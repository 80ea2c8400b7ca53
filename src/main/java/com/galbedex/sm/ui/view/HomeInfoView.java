/*
 * A view contract that shows a self-test summary and a list of headline items.
 */
package com.galbedex.sm.ui.view;

import com.galbedex.base.dao.entity.SelfTestMainJson;
import com.galbedex.base.dao.entity.ZixunToutiaoJson;
import com.galbedex.base.views.impl.IBaseViewImpl;

import java.util.List;

public interface HomeInfoView extends IBaseViewImpl {

    void showSelfTest(SelfTestMainJson selftest);

    void showHeadlines(List<ZixunToutiaoJson> datas);
}
