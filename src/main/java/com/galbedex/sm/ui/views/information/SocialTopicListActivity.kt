/*
 * Shows a list of social topics, first from a cached data provider and then from the network. Each
 * tapped row either returns the topic title to the calling screen or opens a detail screen for it.
 * The "select" intent extra decides which of these two actions applies. The network load starts
 * only in the cache callback's onComplete, and each successful result clears the adapter and
 * refills it, so network data replaces the cached list. One lazily created adapter serves as both
 * the only sub-adapter and the main adapter.
 */
package com.galbedex.sm.ui.views.information

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.galbedex.base.bindView
import com.galbedex.base.dao.entity.SmSocialTopicItemJson
import com.galbedex.base.net.NetManagers
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider
import com.galbedex.base.net.retrofit.callback.ResultListUICallback
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.ImageLoader
import com.galbedex.base.views.base.BaseListActivity
import com.galbedex.base.views.impl.IBaseListViewImpl
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.comment.util.DensityUtil
import com.galbedex.sm.R

class SocialTopicListActivity : BaseListActivity<BasePresenter<IBaseListViewImpl>>() {
    /**
     * The lazy block reads isSelectTopic only on the first access to value, so the flag must
     * already hold the intent value by then; the adapter keeps that copy even if the field changes
     * later.
     */
    var mDataAdapter: Lazy<DataAdapter> = lazy { DataAdapter(this@SocialTopicListActivity, isSelectTopic) }
    /**
     * This default of true is overwritten in initViewsAndEvents, where a missing extra yields
     * false.
     */
    var isSelectTopic = true
    override fun getRecyclerView(): RecyclerView {
        return listRv
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_social_topic_list
    }

    override fun getStatusBarColor(): Int {
        return R.color.color_toolbar_white
    }

    override fun getStatusBarTranslucent(): Boolean {
        return true
    }

    override fun createVLayoutSubAdapters(vLayoutSubAdapters: MutableList<DelegateAdapter.Adapter<RecyclerView.ViewHolder>>) {
        // The footer is hidden because the whole list arrives in one response and no paging row is
        // needed.
        vLayoutAdater.unShowFooterView()
        vLayoutSubAdapters.add(mDataAdapter.value)

    }

    override fun getVLayoutMainSubAdapter(adapters: List<DelegateAdapter.Adapter<RecyclerView.ViewHolder>>?): BaseVLayoutAdapter<*> {
        return mDataAdapter.value
    }

    val listRv: RecyclerView by bindView(R.id.social_topic_list_rv)

    val titleTv: TextView by bindView(R.id.tv_topbar_title)
    override fun initViewsAndEvents() {
        // With no "select" extra, rows open SocialTopicDetailActivity instead of returning a
        // result.
        isSelectTopic = intent.getBooleanExtra("select", false)
        setToolBarBack(View.OnClickListener { finish() })

        val title = SpannableString("热门话题")

        // The span runs from 0 to title.length, so the colour covers the whole title.
        title.setSpan(ForegroundColorSpan(DensityUtil.getColor(this@SocialTopicListActivity, R.color.text_32)), 0, title.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        setToolBarTitle(title)
        loadDataFromCacheAndNet()
    }

    private fun loadDataFromCacheAndNet() {
        SmDataProvider.getInstance().getDynamicsWordList(null, object : ResultListUICallback<List<SmSocialTopicItemJson>>(this) {
            override fun onNext(t: List<SmSocialTopicItemJson>) {
                showList(t)
            }

            fun showList(data: List<SmSocialTopicItemJson>?) {
                initRecyclerViewWithVLayout()
                mDataAdapter.value.cleanData()
                mDataAdapter.value.addDataList(data)
            }

            // The network request is chained here, so it only starts after the cache callback has
            // finished and its result lands last.
            override fun onComplete() {
                super.onComplete()
                loadData(0)
            }
        }.unShowDefaultMessage())
    }

    /**
     * The page argument is not used; every call fetches and shows the full topic list.
     */
    override fun loadData(page: Int) {
        NetManagers.getModeImpl().getDynamicsWordList(object : ResultListUICallback<List<SmSocialTopicItemJson>>(this) {
            override fun onNext(t: List<SmSocialTopicItemJson>) {
                showList(t)
            }

            fun showList(data: List<SmSocialTopicItemJson>?) {
                // This repeats the cache path's refill: clearing before adding prevents cached and
                // network items from being listed twice.
                initRecyclerViewWithVLayout()
                mDataAdapter.value.cleanData()
                mDataAdapter.value.addDataList(data)
            }
        }.unShowDefaultMessage())
    }

    class DataAdapter(val activity: Activity, val isSelectTopic: Boolean) : BaseVLayoutAdapter<SmSocialTopicItemJson>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent?.getContext()).inflate(R.layout.activity_social_topic_list_item, parent, false)
            return SparseArrayViewHolder(view)
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return com.alibaba.android.vlayout.layout.LinearLayoutHelper()
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, dataPosition: Int) {
            val holder = holder as SparseArrayViewHolder
            val item = data[dataPosition]
            // A new listener is set on each bind, replacing the one from the row's previous item,
            // so a recycled view acts on its current item.
            holder.itemView.setOnClickListener {
                if(isSelectTopic){
                    val data = Intent()
                    data.putExtra("title",item.title )
                    // The caller must check result code 10010 and read the "title" extra;
                    // finishing right after returns control to it.
                    activity.setResult(10010,data)
                    activity.finish()
                }else{
                    val intent = Intent(activity, SocialTopicDetailActivity::class.java)
                    intent.putExtra("data", item.title)
                    activity.startActivity(intent)
                }

            }

            ImageLoader.getInstance().load(activity, HttpStringUtil.getImageRealUrl(item.imgurl), holder.getView(R.id.social_topic_item_head) as ImageView)
            // The title is wrapped in hash signs, so "travel" is shown as "#travel#".
            holder.setText(R.id.social_topic_item_title, "#" + item.title + "#")
                    .setText(R.id.social_topic_item_sub_title, item.content)
        }


    }

}
