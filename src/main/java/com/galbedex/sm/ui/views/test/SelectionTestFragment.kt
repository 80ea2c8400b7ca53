/*
 * Builds a scrolling page of paid tests made of stacked sections: an optional banner, up to five
 * featured tests, a fixed tip row and a paged list of the remaining tests. When the fragment first
 * becomes visible, it asks the caching data provider for the selection and splits the returned
 * tests at index five. It then rebuilds the sections, and once that request completes it loads
 * page one from the network, which repeats the same split. Later pages only append to the last
 * section. mADData and mTopFivePayTest are assigned just before initRecyclerViewWithVLayout is
 * called, and initVLayoutDataAdapters reads them when building the sections.
 */
package com.galbedex.sm.ui.views.test

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.RecyclerView.ViewHolder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.galbedex.base.ViewFinder
import com.galbedex.base.dao.entity.SelfTestMainJson
import com.galbedex.base.dao.entity.SmPayTest
import com.galbedex.base.dao.entity.Smmaintip
import com.galbedex.base.net.NetManagers
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider
import com.galbedex.base.net.retrofit.callback.ResultUICallback
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.ImageLoader
import com.galbedex.base.views.ActivityRoute
import com.galbedex.base.views.base.BaseLazyListFragment
import com.galbedex.base.views.impl.IBaseListViewImpl
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.sm.R
import com.galbedex.sm.ui.adapter.ADBannerVLayoutAdapter
import com.galbedex.sm.ui.adapter.TopFivePaytestAdapter
import com.umeng.analytics.MobclickAgent
import `in`.srain.cube.views.ptr.PtrFrameLayout
import java.io.Serializable

class SelectionTestFragment : BaseLazyListFragment<BasePresenter<IBaseListViewImpl>>() {
    val listRv by ViewFinder.bindView<RecyclerView>(this, R.id.recycler_view)

    override fun getContentViewLayoutID(): Int {
        return R.layout.fragment_base_list
    }

    override fun getRecyclerView(): RecyclerView {
        return listRv
    }

    /**
     * Created once, with whatever mADData holds at first access; fresher banner data reaches it
     * through setData in initVLayoutDataAdapters.
     */
    var mADAdapter: Lazy<ADBannerVLayoutAdapter> = lazy { ADBannerVLayoutAdapter(activity as Activity, mADData) }
    /**
     * Replaced with a fresh lazy on every rebuild that has featured data, so the featured section
     * is always built from the current list rather than reused.
     */
    var mPayTestAdapter: Lazy<TopFivePaytestAdapter> = lazy { TopFivePaytestAdapter(activity as Activity, mTopFivePayTest) }
    /**
     * One instance is kept across rebuilds, so pages appended by loadData land in the same adapter
     * that getVLayoutMainSubAdapter returns.
     */
    var mPayTestMoreAdapter: Lazy<MorePayTestAdapter> = lazy { MorePayTestAdapter(this@SelectionTestFragment) }
    var mADData: List<Smmaintip>? = null
    var mTopFivePayTest: List<SmPayTest>? = null

    override fun initVLayoutDataAdapters(): MutableList<DelegateAdapter.Adapter<ViewHolder>> {
        getVLayoutAdapter().unShowFooterView()
        var adapters: MutableList<DelegateAdapter.Adapter<ViewHolder>> = ArrayList()
        // The banner section is skipped only when the list is null; a non-null empty list still
        // adds it.
        if (mADData != null) {
            mADAdapter.value.setData(mADData)
            adapters.add(mADAdapter.value)
        }
        if (mTopFivePayTest != null) {
            mPayTestAdapter = lazy { TopFivePaytestAdapter(activity as Activity, mTopFivePayTest) }
            adapters.add(mPayTestAdapter.value)
        }
        // The tip row and the remaining-tests list are always added, in this order, after the
        // optional sections.
        adapters.add(MorePayTestTipAdapter())
        adapters.add(mPayTestMoreAdapter.value)
        return adapters
    }

    override fun getVLayoutMainSubAdapter(adapters: MutableList<DelegateAdapter.Adapter<ViewHolder>>?): BaseVLayoutAdapter<out Any> {
        // The paged list is reported as the main sub-adapter no matter which adapters are passed
        // in.
        return mPayTestMoreAdapter.value
    }

    override fun initViewsAndEvents(view: View?) {
        setPtrFrameLayout(view?.findViewById(R.id.refresh_layout) as PtrFrameLayout)
    }

    override fun onFirstUserVisible() {
        // A missing user becomes id 0 inside the provider call.
        loadDataFromCacheAndNet(mUser?.userId)
    }

    /**
     * Shows the cached selection first, then loads the first page from the network.
     */
    private fun loadDataFromCacheAndNet(userId: Int?) {
        SmDataProvider.getInstance().getSelectionTest(null, userId ?: 0, 0, object : ResultUICallback<SelfTestMainJson>(this@SelectionTestFragment) {
            override fun onNext(json: SelfTestMainJson) {
                mADData = json?.bannerlist
                mTopFivePayTest = json?.smPayTests
                var newTopFive = ArrayList<SmPayTest>()
                var newMoreTest = ArrayList<SmPayTest>()
                if (mTopFivePayTest != null) {
                    // Example: with 8 tests, indexes 0 to 4 go to the featured list and indexes 5
                    // to 7 go to the remaining list; with 3 tests, all are featured and the
                    // remaining list is empty.
                    mTopFivePayTest!!.forEachIndexed { index, smPayTest ->
                        if (index < 5) {
                            newTopFive.add(smPayTest)
                        } else {
                            newMoreTest.add(smPayTest)
                        }
                    }
                    // From here on, the featured list holds at most five items.
                    mTopFivePayTest = newTopFive
                }
                initRecyclerViewWithVLayout()
                // Clearing before refilling keeps a reload from duplicating rows already shown.
                mPayTestMoreAdapter.value.cleanData()
                mPayTestMoreAdapter.value.addDataList(newMoreTest)
                onLoadCacheSuccess()
            }

            override fun onComplete() {
                super.onComplete()
                // Page one is requested from the network only after the cached result has
                // finished, so cached rows appear first and are then replaced.
                loadData(defaultPageOne)
            }
        }.unShowDefaultMessage())
    }

    override fun loadData(page: Int) {
        NetManagers.getModeImpl().getSelectionTest(mUser?.userId ?: 0, 0, page, object : ResultUICallback<SelfTestMainJson>(this@SelectionTestFragment) {
            override fun onNext(json: SelfTestMainJson) {
                // Page one replaces every section. Any other page skips the split and is appended
                // whole to the remaining list.
                if (page == defaultPageOne) {
                    mADData = json?.bannerlist
                    mTopFivePayTest = json?.smPayTests
                    var newTopFive = ArrayList<SmPayTest>()
                    var newMoreTest = ArrayList<SmPayTest>()
                    if (mTopFivePayTest != null) {
                        mTopFivePayTest!!.forEachIndexed { index, smPayTest ->
                            if (index < 5) {
                                newTopFive.add(smPayTest)
                            } else {
                                newMoreTest.add(smPayTest)
                            }
                        }
                        mTopFivePayTest = newTopFive
                    }
                    initRecyclerViewWithVLayout()
                    mPayTestMoreAdapter.value.cleanData()
                    mPayTestMoreAdapter.value.addDataList(newMoreTest)
                } else {
                    mPayTestMoreAdapter.value.addDataList(json?.smPayTests)
                }
            }
        }.unShowDefaultMessage())
    }

    class MorePayTestAdapter(val mFragment: Fragment) : BaseVLayoutAdapter<SmPayTest>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            var view = LayoutInflater.from(parent?.context).inflate(R.layout.fragment_main_test_more_item, parent, false)
            return SparseArrayViewHolder(view)
        }

        override fun onBindItemViewHolder(holder: ViewHolder?, position: Int) {
            var holders = holder as SparseArrayViewHolder
            // The item is captured at bind time, so the click listener acts on the row that was
            // bound.
            var item = data.get(position)
            ImageLoader.getInstance().load(mFragment, HttpStringUtil.getImageRealUrl(data.get(position).banner),
                    holders.getView(R.id.main_test_more_item_iv) as ImageView, R.drawable.icon_default_horizontal)
            (holders.getView(R.id.main_test_more_item_iv) as ImageView).setOnClickListener {
                // A test with a link opens in the web view. One without a link logs an analytics
                // event and opens PayTestInputActivity, passing the item under the "data" key.
                if (!TextUtils.isEmpty(item.link)) {
                    ActivityRoute.startWebViewActivity(mFragment.context, item.title, item.link, null, 3)
                } else {
                    // The event id carries the row position, so the third row sends
                    // "pay_test_main_2".
                    MobclickAgent.onEvent(mFragment.context, "pay_test_main_$position")
                    var intent = Intent(mFragment.context, PayTestInputActivity::class.java);
                    intent.putExtra("data", item as Serializable)
                    mFragment.startActivity(intent)
                }
            }
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            var layoutHelper = com.alibaba.android.vlayout.layout.LinearLayoutHelper();
            // -1 is 0xFFFFFFFF, opaque white, as the section background.
            layoutHelper.setBgColor(-1)
            return layoutHelper;
        }
    }

    class MorePayTestTipAdapter : BaseVLayoutAdapter<SmPayTest>() {
        /**
         * The tip row is a static layout, so there is nothing to bind.
         */
        override fun onBindItemViewHolder(holder: ViewHolder?, dataPosition: Int) {

        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            var layoutHelper = com.alibaba.android.vlayout.layout.LinearLayoutHelper();
            layoutHelper.setBgColor(-1)
            return layoutHelper;
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            var view = LayoutInflater.from(parent?.context).inflate(R.layout.fragment_main_test_more_tip_item, parent, false)
            return SparseArrayViewHolder(view)
        }

        /**
         * Always exactly one row, whatever data the base adapter holds.
         */
        override fun getItemCount(): Int {
            return 1
        }
    }
}
