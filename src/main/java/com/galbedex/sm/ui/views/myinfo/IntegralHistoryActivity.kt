/*
 * Shows the signed-in user's point total in the toolbar title and a list of point history records
 * below it. The cached total is shown first and is replaced when refreshUserInfo reports fresh
 * user data. The list first loads page one through SmDataProvider; when that request completes,
 * loadData asks NetManagers for the same page, which replaces the rows, and later pages are
 * appended. The single lazily built DataAdapter is the only sub-adapter.
 */
package com.galbedex.sm.ui.views.myinfo

import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.galbedex.base.UserSessionManager
import com.galbedex.base.dao.entity.SmUserPointJson
import com.galbedex.base.dao.entity.UserSystem
import com.galbedex.base.net.NetManagers
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider
import com.galbedex.base.net.retrofit.callback.ResultListUICallback
import com.galbedex.base.views.ActivityRoute
import com.galbedex.base.views.base.SimpleBaseListActivity
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.sm.R

/**
 * Shows the current user's point total and point history.
 */
class IntegralHistoryActivity : SimpleBaseListActivity() {
  /**
   * The lazy value gives one adapter for the activity's life, so the load callbacks and
   * createVLayoutSubAdapters all work on the same data list even when the RecyclerView is rebuilt.
   */
  val dataAdapter = lazy {
    DataAdapter()
  }

  override fun initViewsAndEvents() {
    loadingViewManager.setDefaultMessage("分享带有[分享获积分]的内容，可获得积分。\n" + "近期将会推出积分兑换商城，大量礼品等着您。")
    super.initViewsAndEvents()

    // Falls back to 0 when there is no user system or no point value, until the refresh callback
    // below rewrites the title.
    var point = UserSessionManager.getInstance().userSystem?.point ?: 0
    toolBarTitle = "我的积分:$point"

    UserSessionManager.getInstance().refreshUserInfo(this, object : UserSessionManager.UserSystemCallback() {
      override fun onUserSystemChanged(system: UserSystem?) {
        // A null system also sets the title back to 0 points.
        point = system?.point ?: 0
        toolBarTitle = "我的积分:$point"
      }
    })

    setToolBarRight("积分商城", View.OnClickListener { ActivityRoute.startIntegralMallActivity(this@IntegralHistoryActivity) })

  }

  override fun loadDataFromCacheAndNet() {
    // A missing login user sends userId 0.
    SmDataProvider.getInstance().getUserPointlist(null, loginUser?.userId
        ?: 0, defaultPageOne, object : ResultListUICallback<List<SmUserPointJson>>() {
      override fun onNext(smUserPointJsons: List<SmUserPointJson>) {
        onCachedListLoaded(smUserPointJsons)
      }

      fun onCachedListLoaded(smUserPointJsons: List<SmUserPointJson>?) {
        // Rebuilds the list, then clears before adding, so this first page replaces anything shown
        // before.
        initRecyclerViewWithVLayout()
        dataAdapter.value.cleanData()
        dataAdapter.value.addDataList(smUserPointJsons)
        onLoadCacheSuccess()
      }

      override fun onComplete() {
        super.onComplete()
        // Because this runs only after the first request finishes, the network copy of page one
        // arrives after it and replaces it.
        loadData(defaultPageOne)
      }
    }.unShowDefaultMessage())

  }

  override fun loadData(page: Int) {
    NetManagers.getModeImpl().getUserPointlist(loginUser?.userId ?: 0, page,
        object : ResultListUICallback<List<SmUserPointJson>>(this@IntegralHistoryActivity) {
      override fun onNext(smUserPointJsons: List<SmUserPointJson>) {
        onListLoaded(smUserPointJsons)
      }

      fun onListLoaded(smUserPointJsons: List<SmUserPointJson>?) {
        // Only a first-page result rebuilds the RecyclerView and starts the list afresh; later
        // pages are added below it.
        if (page == defaultPageOne) {
          initRecyclerViewWithVLayout()
          dataAdapter.value.cleanData()
        }
        dataAdapter.value.addDataList(smUserPointJsons)
      }
    }.unShowDefaultMessage())
  }

  override fun createVLayoutSubAdapters(subAdapters: MutableList<Any?>?) {
    // If the list is null, nothing is added.
    subAdapters?.add(dataAdapter.value)
  }

  class DataAdapter : BaseVLayoutAdapter<SmUserPointJson>() {

    override fun onCreateLayoutHelper(): LayoutHelper {
      return LinearLayoutHelper()
    }

    override fun getItemLayoutIds(viewType: Int): Int {
      return R.layout.activity_integral_item
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, dataPosition: Int) {
      // Throws ClassCastException if the holder is not a SparseArrayViewHolder.
      val viewHolder = holder as SparseArrayViewHolder
      // dataPosition is used directly as the index into the adapter's data list.
      val json = data[dataPosition]
      viewHolder.setText(R.id.integral_item_title, json.content)
          .setText(R.id.integral_item_integral, json.amount)
          .setText(R.id.integral_item_time, json.createtime)
    }
  }
}
