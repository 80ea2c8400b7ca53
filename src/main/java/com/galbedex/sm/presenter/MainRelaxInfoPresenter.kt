/*
 * Fetches a page of info list items for a user, first through SmDataProvider and then, once that
 * completes, through NetManagers. Each list is passed to onInfoListResult. Only the first request
 * is built with unShowDefaultMessage; the second is built without it.
 */
package com.galbedex.sm.presenter

import com.galbedex.base.dao.entity.SmAskQuestionJson
import com.galbedex.base.net.NetManagers
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider
import com.galbedex.base.net.retrofit.callback.ResultListUICallback
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.sm.ui.view.RelaxInformationCallback

class MainRelaxInfoPresenter : BasePresenter<RelaxInformationCallback>() {

    fun loadDataFromCacheAndNet(userId:Int, page:Int) {
        SmDataProvider.getInstance().getMainInfoList(null, userId, page, object : ResultListUICallback<List<SmAskQuestionJson>>(view) {
            override fun onNext(obj: List<SmAskQuestionJson>) {
                onInfoLoaded(obj as List<SmAskQuestionJson>?)
            }

            private fun onInfoLoaded(questionJsonList: List<SmAskQuestionJson>?) {
                view?.onInfoListResult(questionJsonList)
            }

            override fun onComplete() {
                super.onComplete()
                // Chaining from onComplete keeps the two requests in order: the second starts only
                // after the first source has finished, with the same userId and page.
                loadDataFromNet(userId, page)

            }
        }.unShowDefaultMessage())
    }

    fun loadDataFromNet(userId:Int, page:Int){
        /**
         * 获取还在后台请求，刷新界面数据
         */
        NetManagers.getModeImpl().getMainInfoList(userId, page, object : ResultListUICallback<List<SmAskQuestionJson>>(view) {
            override fun onNext(obj: List<SmAskQuestionJson>) {
                onInfoLoaded(obj as List<SmAskQuestionJson>?)
            }

            // This handles the list the same way as the first source's onInfoLoaded, so the view
            // cannot tell which source a list came from.
            private fun onInfoLoaded(list: List<SmAskQuestionJson>?) {
                view?.onInfoListResult(list)
            }
        })
    }
}
