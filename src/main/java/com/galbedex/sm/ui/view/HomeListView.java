/*
 * A list view contract for showing question-and-ad data, ask questions, and the ad part on its
 * own.
 */
package com.galbedex.sm.ui.view;

import com.galbedex.base.dao.entity.HomeQuesAndAdJson;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.views.impl.IBaseListViewImpl;

import java.util.List;

public interface HomeListView extends IBaseListViewImpl{
    void showHomeQuesAndAd(HomeQuesAndAdJson list);


    void showAskQuestions(List<SmAskQuestionJson> askquestions);

    void showHomeAd(HomeQuesAndAdJson list);

}
