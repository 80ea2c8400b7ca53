/*
 * Loads one page of the free test list for a user from two sources in turn: first an
 * SmDataProvider request, then, once that callback reaches onComplete, a NetManagers request with
 * the same page and user. Each source's onNext passes its MainTestViewJson to the view through
 * showMainTest and then onLoadCacheSuccess. One load can therefore update the view twice, and the
 * second result arrives last.
 */
package com.galbedex.sm.presenter

import com.galbedex.base.dao.entity.MainTestViewJson
import com.galbedex.base.net.NetManagers
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider
import com.galbedex.base.net.retrofit.callback.ResultUICallback
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.sm.ui.view.MainTestListView

/**
 * 免费测试
 */
class FreeTestPresenter : BasePresenter<MainTestListView>() {

    fun loadDataFromCacheAndNet(pageNum:Int, userId:Int){
        SmDataProvider.getInstance().getMainFreeTestList(null, userId, pageNum, object : ResultUICallback<MainTestViewJson>() {
            override fun onNext(obj: MainTestViewJson) {
                onMainTestLoaded(obj as MainTestViewJson?)
            }

            private fun onMainTestLoaded(mainTestViewJson: MainTestViewJson?) {
                view?.showMainTest(mainTestViewJson)
                view?.onLoadCacheSuccess()
            }

            override fun onComplete() {
                super.onComplete()
                // The second request starts only here, so it waits for the first to finish. If the
                // first callback never reaches onComplete, the second request is never sent.
                loadDataFromNet(pageNum, userId)
            }
        }.unShowDefaultMessage())

    }

    fun loadDataFromNet(pageNum:Int, userId:Int){
        NetManagers.getModeImpl().getMainFreeTestList(pageNum, 0, userId, object : ResultUICallback<MainTestViewJson>(view) {
            override fun onNext(obj: MainTestViewJson) {
                onMainTestLoaded(obj as MainTestViewJson?)
            }

            private fun onMainTestLoaded(mainTestViewJson: MainTestViewJson?) {
                view?.showMainTest(mainTestViewJson)
                view?.onLoadCacheSuccess()
            }

            override fun onComplete() {
                super.onComplete()

            }
        }.unShowDefaultMessage())
    }
}
