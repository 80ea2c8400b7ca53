/*
 * Loads a page of SmAskQuestionJson items from two sources in turn and passes each result to the
 * view's onDataResult. The SmDataProvider call receives only the page, while the NetManagers call
 * that follows also receives userId.
 */
package com.galbedex.sm.presenter

import com.galbedex.base.dao.entity.SmAskQuestionJson
import com.galbedex.base.net.NetManagers
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider
import com.galbedex.base.net.retrofit.callback.ResultListUICallback
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.sm.ui.view.RelaxFunTestCallback

class MainRelaxFunTestPresenter : BasePresenter<RelaxFunTestCallback>() {

    fun loadDataFromCacheAndNet(userId:Int, defaultPage:Int) {
        /**
         * 获取心理测试的五个问题
         */
        SmDataProvider.getInstance().selfTestingForFiveData(null, defaultPage, object : ResultListUICallback<List<SmAskQuestionJson>>(view) {
            override fun onNext(obj: List<SmAskQuestionJson>) {
                onQuestionsLoaded(obj as List<SmAskQuestionJson>)
            }

            private fun onQuestionsLoaded(beans: List<SmAskQuestionJson>) {
                view?.onDataResult(beans)
            }

            override fun onComplete() {
                super.onComplete()
                // This runs only after the first source completes, so the view may get
                // onDataResult twice, with the network list last.
                loadDataFromNet(userId, defaultPage)
            }

        })
    }

    fun loadDataFromNet(userId:Int, page:Int){
        // There is no onComplete override, so nothing is chained after this request.
        NetManagers.getPostModelImpl().selfTestingForFiveData(userId, page, object : ResultListUICallback<List<SmAskQuestionJson>>(view) {
            override fun onNext(obj: List<SmAskQuestionJson>) {
                onQuestionsLoaded(obj as List<SmAskQuestionJson>)
            }

            private fun onQuestionsLoaded(beans: List<SmAskQuestionJson>) {
                view?.onDataResult(beans)
            }
        })
    }
}
