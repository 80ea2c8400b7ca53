/*
 * Shows a pull-to-refresh, paged list of SmAskQuestionJson items in a vlayout RecyclerView, loaded
 * the first time the fragment becomes visible. The first load goes through SmDataProvider, and
 * only when that callback completes does loadData fetch page one from NetManagers. Page one
 * replaces the adapter's contents and later pages are appended. DataAdapter binds each item's
 * image, title, count and status, and opens RingDetailActivity on click. Load failures with a
 * matching message show an empty-state view.
 */
package com.galbedex.sm.ui.views.test

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.galbedex.base.dao.entity.SmAskQuestionJson
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider
import com.galbedex.base.net.retrofit.callback.ResultListUICallback
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.ImageLoader
import com.galbedex.base.views.base.BaseLazyListFragment
import com.galbedex.base.views.impl.IBaseListViewImpl
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.base.bindView
import com.galbedex.base.net.NetManagers
import com.galbedex.comment.util.DensityUtil
import com.galbedex.sm.R
import `in`.srain.cube.views.ptr.PtrFrameLayout

class MainTestRingFragment : BaseLazyListFragment<BasePresenter<IBaseListViewImpl>>() {
    override fun getContentViewLayoutID(): Int = R.layout.fragment_base_list

    val listRv: RecyclerView by bindView(R.id.recycler_view)

    override fun getRecyclerView(): RecyclerView = listRv

    /**
     * Lazy, so initVLayoutDataAdapters and getVLayoutMainSubAdapter both get the same adapter
     * instance.
     */
    val mAdapter: Lazy<DataAdapter> = lazy { DataAdapter(this) }

    /**
     * Registers DataAdapter as the only sub-adapter and hides the footer at setup.
     */
    override fun initVLayoutDataAdapters(): MutableList<DelegateAdapter.Adapter<RecyclerView.ViewHolder>> = mutableListOf<DelegateAdapter.Adapter<RecyclerView.ViewHolder>>().also {
        it.add(mAdapter.value)
        vLayoutAdapter.unShowFooterView()
    }

    override fun getVLayoutMainSubAdapter(adapters: MutableList<DelegateAdapter.Adapter<RecyclerView.ViewHolder>>?): BaseVLayoutAdapter<*> {
        return mAdapter.value
    }

    /**
     * Keeps the fragment so image loads are tied to it and clicks can start activities from it.
     */
    class DataAdapter(fragment: Fragment) : BaseVLayoutAdapter<SmAskQuestionJson>() {
        val mFragment = fragment
        override fun onCreateLayoutHelper(): LayoutHelper {
            return LinearLayoutHelper()
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, dataPosition: Int) {
            val vh = holder as SparseArrayViewHolder
            val itemData = data[dataPosition]
            val img = vh.getView<ImageView>(R.id.fragment_ring_bg)
            // The stored photoUrl goes through HttpStringUtil.getImageRealUrl before it is loaded.
            ImageLoader.getInstance().load(mFragment, HttpStringUtil.getImageRealUrl(itemData.photoUrl), img)
            vh.setText(R.id.fragment_ring_title, itemData.askTitle)
                    .setText(R.id.fragment_ring_people_count, "${itemData.lookCount}\u53c2\u4e0e")
            val tv_status = vh.getView<TextView>(R.id.fragment_ring_ing)
            // A null status gives null rather than 1, so such items take the else branch with the
            // view disabled.
            if (1 == itemData.status?.toInt()) {
                tv_status.text = "\u6b63\u5728\u8fdb\u884c"
                tv_status.isEnabled = true
            } else {
                tv_status.text = "\u5f80\u671f\u56de\u987e"
                tv_status.isEnabled = false
            }

            // The listener is reset on every bind, so a recycled row opens the item it currently
            // shows.
            vh.itemView.setOnClickListener {
                val intent = Intent(mFragment.context, RingDetailActivity::class.java)
                intent.putExtra("qid", itemData.smAskQuestionId)
                // Passes the whole item as an extra, which putExtra only accepts for Serializable
                // or Parcelable types.
                intent.putExtra("data", itemData)
                mFragment.startActivity(intent)
            }
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.fragment_main_ring, parent, false)
            return SparseArrayViewHolder(view)
        }
    }

    override fun initViewsAndEvents(view: View?) {
        // The non-null cast throws if the view is null or has no refresh_layout PtrFrameLayout.
        val refreshLayout = view?.findViewById<View>(R.id.refresh_layout) as PtrFrameLayout
        setPtrFrameLayout(refreshLayout)
    }

    override fun onFirstUserVisible() {
        loadDataFromCacheAndNet()
    }

    // Shows the cached first page, then reloads the first page from the network.
    private fun loadDataFromCacheAndNet() {
        // Uses userId 0 when there is no user.
        SmDataProvider.getInstance().getMainRingList(null, mUser?.userId ?: 0, defaultPageOne, object : ResultListUICallback<List<SmAskQuestionJson>>() {
            override fun onNext(t: List<SmAskQuestionJson>) {
                // Rebuilds the vlayout list and clears it, so repeated cache results do not pile
                // up.
                initRecyclerViewWithVLayout()
                mAdapter.value.cleanData()
                mAdapter.value.addDataList(t)
                onLoadCacheSuccess()
            }

            // Starting the network load here makes page one from the network replace the cached
            // rows.
            override fun onComplete() {
                super.onComplete()
                loadData(defaultPageOne)
            }
        }.unShowDefaultMessage())

    }

    /**
     * Example: page 1 returning 7 items clears the list, adds the 7, and marks loading as
     * finished. Page 2 returning 10 items only appends them.
     */
    override fun loadData(page: Int) {
        NetManagers.getModeImpl().getMainRingList(mUser?.userId ?: 0, page,
                object : ResultListUICallback<List<SmAskQuestionJson>>(this) {
                    override fun onNext(t: List<SmAskQuestionJson>) {
                        if (page == defaultPageOne) {
                            initRecyclerViewWithVLayout()
                            mAdapter.value.cleanData()
                        }
                        mAdapter.value.addDataList(t)
                        // A page with fewer than 10 items means there is nothing more to load
                        if ((t?.size ?: 0) < 10) {
                            loadMoreScrollListener?.setDataHasBeanLoadOver(true)
                            vLayoutAdapter.notifyFooterStateChanged(105)
                        }
                    }
                }.unShowDefaultMessage())
    }

    /**
     * Runs after the base failure handling. A null error or message counts as no match, so the
     * current loading view is left as it is.
     */
    override fun onGetDataListFailed(e: Throwable?) {
        super.onGetDataListFailed(e)
        if (loadingViewManager.isLoadingViewShow) {
            val yes = e?.localizedMessage?.contains("\u6ca1\u6709") ?: false
            if (yes) {
                // Replaces the loading view with the empty-state drawable and fixed text only when
                // the failure message matched.
                loadingViewManager.loading_empty(DensityUtil.getDrawable(context, R.drawable.bg_integral_mall_dev), "\u5c0f\u77e5\u6b63\u5728\u51c6\u5907\u64c2\u53f0\uff0c\u656c\u8bf7\u671f\u5f85...")
            }
        }

    }
}
