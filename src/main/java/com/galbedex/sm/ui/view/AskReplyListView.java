/*
 * Declares what a screen listing a question and its replies must show: the question, its replies,
 * reply outcomes, toasts, refresh state and loading.
 */
package com.galbedex.sm.ui.view;

import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.SmAskReplyJson;
import com.galbedex.base.views.impl.IBaseListViewImpl;

import java.util.List;

public interface AskReplyListView extends IBaseListViewImpl {
    void clearReplies();

    void showReplyList(List<SmAskReplyJson> datas);

    void showQuestion(SmAskQuestionJson question);



    void showReply(SmAskReplyJson result, boolean isSuccess);

    void showToast(String msg);

    void setRefreshing(boolean refreshing);

    /**
     * The outcome is passed as a boolean, along with the reply itself, a user id and a scroll
     * type.
     */
    void showReplyResult(boolean bl, String userId, SmAskReplyJson reply, int scrollType);

    void hideLoading();
}
