/*
 * Shows the logged-in user's social posts as a pull-to-refresh list built on vlayout delegate
 * adapters. Setup configures the toolbar, with a right-hand button that opens
 * FollowAndFansActivity, and then starts loading. The first page is read from the cache provider
 * and shown. When that cache request completes, the first page is fetched from the network. A
 * single lazily created SocialItemAdapter is registered once as the list's sub-adapter, and both
 * load paths fill it.
 */
package com.galbedex.sm.ui.views.myinfo

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.galbedex.base.bindView
import com.galbedex.base.dao.entity.SocialJson
import com.galbedex.base.net.NetManagers
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider
import com.galbedex.base.net.retrofit.callback.ResultListUICallback
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.views.base.BaseListActivity
import com.galbedex.base.views.impl.IBaseListViewImpl
import com.galbedex.sm.R
import com.galbedex.sm.ui.adapter.SocialItemAdapter
import `in`.srain.cube.views.ptr.PtrFrameLayout

class MySocialActivity : BaseListActivity<BasePresenter<IBaseListViewImpl>>() {

    val listRv : RecyclerView by bindView(R.id.my_social_rv)
    val tvTopbarTitle : TextView by bindView(R.id.tv_topbar_title)
    /**
     * The adapter is built on first access rather than at construction, so loginUser is read only
     * then.
     */
    val itemAdapter :Lazy<SocialItemAdapter> = lazy {
        SocialItemAdapter(this@MySocialActivity, loginUser)
    }

    override fun getRecyclerView(): RecyclerView {
        return listRv
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_social
    }

    override fun getStatusBarTranslucent(): Boolean {
        return true
    }

    override fun getStatusBarLightMode(): Boolean {
        return true
    }

    override fun getStatusBarColor(): Int {
        return R.color.color_toolbar_white
    }

    override fun createVLayoutSubAdapters(vLayoutSubAdapters: MutableList<DelegateAdapter.Adapter<RecyclerView.ViewHolder>>) {
        // This registers the same adapter instance that the cache and network callbacks later
        // clear and fill.
        vLayoutSubAdapters.add(itemAdapter.value)
    }

    override fun initViewsAndEvents() {
        loadingViewManager.setDefaultMessage(
                "您没有发布社交动态。\n" + "在[必备]-[社交动态]中与大师/朋友交流吧。")
        setPtrFrameLayout(findViewById(R.id.my_social_ptr) as PtrFrameLayout)
        setToolBarTitle("我的动态")

        setToolBarRight("关注/粉丝", View.OnClickListener() {
            val intent = Intent(this@MySocialActivity, FollowAndFansActivity::class.java)
            startActivity(intent)
        })

        // Loading starts only after the pull-to-refresh layout and toolbar have been set up.
        loadDataFromCacheAndNet()
    }

    /**
     * Shows the cached first page, then refreshes the first page from the network.
     */
    private fun loadDataFromCacheAndNet() {

        SmDataProvider.getInstance().getSocialPageList(null, loginUser.getUserId(),
                defaultPageOne, object : ResultListUICallback<List<SocialJson>>(this) {

            override fun onNext(o: List<SocialJson>) {
                handleList(o)
            }

            fun handleList(list: List<SocialJson>?) {
                initRecyclerViewWithVLayout()
                // Clearing first makes the cached page replace any existing rows instead of adding
                // to them.
                itemAdapter.value.cleanData()
                itemAdapter.value.addDataList(list)
                onLoadCacheSuccess()
            }

            override fun onComplete() {
                super.onComplete()
                // The network fetch is chained to cache completion. Because it passes
                // defaultPageOne, its callback clears the cached rows and puts fresh data in their
                // place.
                loadData(defaultPageOne)
            }

        }.unShowDefaultMessage())

    }

    override fun loadData(page: Int) {
        NetManagers.getModeImpl().getSocialPageList(loginUser.getUserId(), page,
                object : ResultListUICallback<List<SocialJson>>(this) {

                    override fun onNext(o: List<SocialJson>) {
                        handleList(o)
                    }

                    fun handleList(list: List<SocialJson>?) {
                        // Only the first page rebuilds and clears the list. For example, page 2 is
                        // appended after the page 1 rows.
                        if (page == defaultPageOne) {
                            initRecyclerViewWithVLayout()
                            itemAdapter.value.cleanData()
                        }
                        itemAdapter.value.addDataList(list)
                    }

                }.unShowDefaultMessage())

    }

}
