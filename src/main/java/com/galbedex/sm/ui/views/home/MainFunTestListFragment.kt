/*
 * Shows a paged, pull-to-refresh list of question rows and opens a detail screen when a row is
 * tapped. initViewsAndEvents finds the RecyclerView and PtrFrameLayout and sets the first page
 * number to 1. The presenter is asked for cache-plus-network data on first visibility and for
 * network data on later pages. Rows come back through onDataResult, where page 1 replaces the
 * adapter's contents and other pages are appended. DataAdapter picks a layout from each row's
 * scale and builds the launch target from its kind.
 */
package com.galbedex.sm.ui.views.home

import android.content.Intent
import android.graphics.Color
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.galbedex.base.dao.entity.SmAskQuestionJson
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.ImageLoader
import com.galbedex.base.util.annotation.Presenter
import com.galbedex.base.views.ActivityRoute
import com.galbedex.base.views.base.BaseLazyListFragment
import com.galbedex.base.views.widget.rv.BaseRVAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.sm.R
import com.galbedex.sm.presenter.MainRelaxFunTestPresenter
import com.galbedex.sm.ui.view.RelaxFunTestCallback
import com.galbedex.sm.ui.views.test.FunTestDetailActivity
import `in`.srain.cube.views.ptr.PtrFrameLayout
import java.io.Serializable

@Presenter(MainRelaxFunTestPresenter::class)
class MainFunTestListFragment : BaseLazyListFragment<MainRelaxFunTestPresenter>(), RelaxFunTestCallback,Refreshable {
    /**
     * Both stay null until initAdapter and initViewsAndEvents assign them.
     */
    var mAdapter:DataAdapter?=null
    var list_Rv:RecyclerView?=null
    /**
     * 回顶部并触发刷新
     */
    override fun refresh() {
        // Scrolls to the first row before starting the refresh, so the refresh header at the top
        // is in view.
        list_Rv?.scrollToPosition(0)
        (rootView?.findViewById<View>(R.id.refresh_layout) as PtrFrameLayout).autoRefresh()
    }

    override fun getRecyclerView(): RecyclerView? {
       return list_Rv
    }

    override fun initAdapter(): BaseRVAdapter<SmAskQuestionJson> {
        mAdapter=DataAdapter(this)
        return mAdapter as DataAdapter
    }


    override fun getContentViewLayoutID(): Int {
        return R.layout.fragment_base_list
    }

    override fun initViewsAndEvents(view: View?) {
        list_Rv=view?.findViewById<View>(R.id.recycler_view) as RecyclerView
        list_Rv?.setBackgroundColor(Color.WHITE)
        setPtrFrameLayout(view?.findViewById<View>(R.id.refresh_layout) as PtrFrameLayout)
        // Pages count from 1, and onFirstUserVisible and onDataResult compare against this value.
        defaultPageOne=1
    }

    override fun onFirstUserVisible() {
       // A missing login user is sent as user id 0.
       presenter.loadDataFromCacheAndNet(loginUser?.userId?:0,defaultPageOne)
    }

    override fun loadData(page: Int) {
        presenter.loadDataFromNet(loginUser?.userId?:0,page)

    }

    override fun onDataResult(smAskQuestionJsons: List<SmAskQuestionJson>) {
        // If results arrive before any adapter exists, initRecyclerView runs first so the rows
        // have an adapter to go into.
        if (mAdapter == null){
            initRecyclerView()
        }
        // If nowPage is 1, as after a pull-to-refresh, the old rows are cleared. If nowPage is 2
        // or higher, the new rows are appended after the existing ones.
        if (nowPage == defaultPageOne){
            mAdapter?.cleanData()
        }
        mAdapter?.addDataList(smAskQuestionJsons)
    }

    class DataAdapter(fragment:Fragment): BaseRVAdapter<SmAskQuestionJson>() {
        val mFragment:Fragment=fragment
        companion object {
            /**
             * TYPE_TEXT (2) inflates the img item layout, and TYPE_IMG (1) inflates the plain item
             * layout.
             */
            val TYPE_TEXT = 2
            val TYPE_IMG = 1
        }
        override fun onCreateItemViewHolder(group: ViewGroup?, i: Int): RecyclerView.ViewHolder {
            val view =if (i == TYPE_TEXT)LayoutInflater.from(group?.context).inflate(
                    R.layout.fragment_relax_fun_test_img_item, group, false)
            else LayoutInflater.from(group?.context).inflate(
                    R.layout.fragment_relax_fun_test_item, group, false)

            return SparseArrayViewHolder(view)
        }

        override fun getRealItemType(position: Int): Int {
            // If scale is 1 the row gets type 2; for any other scale, such as 0, it gets type 1.
            return if (data[position].scale == 1)TYPE_TEXT else TYPE_IMG
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int, itemType: Int) {
            val holder =holder as SparseArrayViewHolder
            val data=this.data[position]
            // The !! operators throw if lookCount or replyCount is null, so both must be set.
            holder.setText(R.id.sub_test_title,data.askTitle)
                    .setText(R.id.sub_test_look,"${data.lookCount!!}"+"")
                    .setText(R.id.sub_test_comment,"${data.replyCount!!}"+"")
            val imgView=holder.getView(R.id.sub_test_pic) as ImageView
            // icon_default_horizontal is passed as the default image, and the fragment is passed
            // as the loader's first argument.
            ImageLoader.getInstance().load(mFragment,HttpStringUtil.getImageRealUrl(data.photoUrl),imgView,R.drawable.icon_default_horizontal)
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    val intent = Intent(mFragment.context, FunTestDetailActivity::class.java)
                    // The question id is narrowed to Int before it is put in the intent.
                    intent.putExtra("stId", data.smAskQuestionId.toInt())
                    // Kinds 10, 11 and 12 store the same value as the else branch, so any kind
                    // except 15 ends up as its own kind extra.
                    if (data.kind == 10) {
                        intent.putExtra("kind", 10)
                    } else if (data.kind == 11) {
                        intent.putExtra("kind", 11)
                    } else if (data.kind == 12) {
                        intent.putExtra("kind", 12)
                    }else if(data.kind==15){
                        // Kind 15 opens a web view with the title, content and share fields (null
                        // fields become empty strings). It then returns without starting
                        // FunTestDetailActivity.
                        ActivityRoute.startWebViewActivity(context, data.askTitle, data.content.orEmpty(),
                                data.shareurl.orEmpty(), data.shareimg.orEmpty(), 3, -1)
                        return
                    } else {
                        intent.putExtra("kind", data.kind)
                    }
                    // The whole row is attached under the key data, which relies on
                    // SmAskQuestionJson being Serializable.
                    intent.putExtra("data", data as Serializable)
                    mFragment.startActivity(intent)
                }

            })
        }
    }
}
