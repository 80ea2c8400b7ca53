/*
 * Shows the signed-in user's browsing history as a single-column list. Loading runs in two steps:
 * a cached first page is shown through SmDataProvider, and when that request completes, the first
 * page is fetched again over the network through loadData, which either replaces or extends the
 * list depending on the page number. Both paths feed one lazily created DataAdapter, which the
 * base list activity picks up through createVLayoutSubAdapters. The adapter chooses each row's
 * label and detail screen from the item's kind code.
 */
package com.galbedex.sm.ui.views.myinfo

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.galbedex.base.dao.entity.SmAskQuestionJson
import com.galbedex.base.net.NetManagers
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider
import com.galbedex.base.net.retrofit.callback.ResultListUICallback
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.ImageLoader
import com.galbedex.base.views.base.SimpleBaseListActivity
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.sm.R
import com.galbedex.sm.ui.views.information.InformationActivity
import com.galbedex.sm.ui.views.information.VideoDetailActivity
import com.galbedex.sm.ui.views.ques.QuestionDetailActivity
import com.galbedex.sm.ui.views.test.FunTestDetailActivity
import com.galbedex.sm.ui.views.test.RingDetailActivity

class MyFootActivity : SimpleBaseListActivity() {
    /**
     * Built on first access and reused afterwards, so the cache path, the network path and
     * createVLayoutSubAdapters all work on the same adapter instance.
     */
    val dataAdapter: Lazy<DataAdapter> = lazy { DataAdapter(this) }


    override fun initViewsAndEvents() {
        setToolBarBack({finish()})
        setToolBarTitle("浏览记录")
        super.initViewsAndEvents()
    }

    override fun loadDataFromCacheAndNet() {
        // A missing login user falls back to user id 0, and the cached request always asks for the
        // first page, so it only seeds the list ahead of the network refresh.
        SmDataProvider.getInstance().getFootList(null, getLoginUser()?.userId?:0, defaultPageOne,object: ResultListUICallback<List<SmAskQuestionJson>>(){
            override fun onNext(o: List<SmAskQuestionJson>) {
                showCachedList(o)
            }

            private fun showCachedList(list: List<SmAskQuestionJson>?) {
                initRecyclerViewWithVLayout()
                // Clearing before adding keeps the cached page from being appended to rows already
                // on screen.
                dataAdapter.value.cleanData()
                dataAdapter.value.addDataList(list)
                onLoadCacheSuccess()

            }
            override fun onComplete() {
                super.onComplete()
                // Starts the network load of the first page only after the cached read has
                // completed; because that load clears the list for page one, the cached rows are
                // then replaced.
                loadData(defaultPageOne)

            }
        }.unShowDefaultMessage())
    }

    override fun loadData(page: Int) {
        NetManagers.getModeImpl().getFootList( getLoginUser()?.userId?:0,page,object:ResultListUICallback<List<SmAskQuestionJson>>(this){
            override fun onNext(o: List<SmAskQuestionJson>) {
                showPageData(o)
            }

            private fun showPageData(list: List<SmAskQuestionJson>?) {
                // Only the first page rebuilds the view and clears the rows; later pages, for
                // example page 2 after scrolling, are appended to what is already shown.
                if (page==defaultPageOne){
                    initRecyclerViewWithVLayout()
                    dataAdapter.value.cleanData()
                }
                dataAdapter.value.addDataList(list)
            }

        }.unShowDefaultMessage())

    }




    override fun createVLayoutSubAdapters(list: MutableList<Any?>?) {
        // If the list is null, no sub-adapter is registered.
        list?.add(dataAdapter.value)
    }




    class  DataAdapter constructor (val activity:Activity):BaseVLayoutAdapter<SmAskQuestionJson>(){
        override fun onCreateLayoutHelper(): LayoutHelper {
            return com.alibaba.android.vlayout.layout.LinearLayoutHelper()
        }

        override fun getItemLayoutIds(viewType: Int): Int {
            return R.layout.activity_footer_item
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, dataPosition: Int) {
            val sparseHolder=holder as SparseArrayViewHolder
            val item=getData()[dataPosition]
            // Both counts are asserted non-null with !!, so a null count throws while the row is
            // being bound.
            sparseHolder.setText(R.id.sub_test_look,"${ item.lookCount!!}")
                    .setText(R.id.sub_test_comment,"${ item.replyCount!!}")
            val  typeView=sparseHolder.getView(R.id.sub_test_type) as TextView
            // Kind codes map to labels in groups: 1, then 2 to 4, 13, 10 to 12, and 14. Any other
            // code gets a blank label and, further down, a click that does nothing.
            if (item.kind==1){
                typeView.text="悬赏提问"
            }else if (item.kind==3 || item.kind==2 || item.kind==4){
                typeView.text="资讯"
            }else if (item.kind==13){
                typeView.text="视频资讯"
            }else if (item.kind==10 || item.kind==11 || item.kind==12){
                typeView.text="趣味测试"
            }else if (item.kind==14){
                typeView.text="擂台"

            }else{
                typeView.text=" "

            }

            val  titleView=sparseHolder.getView(R.id.sub_test_title) as TextView

            // TextUtils.isEmpty treats null and empty alike, so a missing title falls back to the
            // description text.
            if (TextUtils.isEmpty(item.askTitle)){
                titleView.text=item.queDes
            }else{
                titleView.text=item.askTitle

            }
            val picView=sparseHolder.getView(R.id.sub_test_pic) as ImageView
            // The stored photo path goes through HttpStringUtil before loading, with a default
            // horizontal drawable as the placeholder.
            ImageLoader.getInstance().load(activity, HttpStringUtil.getImageRealUrl(item.photoUrl),picView, R.drawable.icon_default_horizontal)
            // The listener captures this row's item, so a click opens the detail screen for the
            // same kind groups used for the label above.
            sparseHolder.itemView.setOnClickListener {
                if (item.kind==1){//悬赏提问
                    val intent=Intent( activity,QuestionDetailActivity::class.java)
                    // Only this branch uses the key SmAskQuestionJson; the other screens receive
                    // the item under the key data.
                    intent.putExtra("SmAskQuestionJson", item)
                    activity.startActivity(intent)

                }else if (item.kind==3 || item.kind==2 || item.kind==4){
                    var intent=Intent( activity, InformationActivity::class.java)
                    intent.putExtra("data",item)
                    activity.startActivity(intent)
                }else if (item.kind==13){//视频资讯

                    val  intent=Intent(activity,VideoDetailActivity::class.java)
                    intent.putExtra("data", item)
                    activity.startActivity(intent )

                }else if (item.kind==10 || item.kind==11 ||item.kind==12){
                    val intent=Intent(activity, FunTestDetailActivity::class.java)

                    // The id is narrowed from smAskQuestionId to Int. For kind 11, for example,
                    // the intent carries stId, kind 11 and the item.
                    intent.putExtra("stId",item.smAskQuestionId.toInt())
                    if (item.kind==10){
                        intent.putExtra("kind",10)
                    }else     if (item.kind==11){
                        intent.putExtra("kind",11)
                    }else     if (item.kind==12){
                        intent.putExtra("kind",12)
                    }
                    intent.putExtra("data",item)
                    activity.startActivity(intent)

                }else if (item.kind==14){//擂台
                    val intent= Intent(activity,RingDetailActivity::class.java)
                    intent.putExtra("data", item)
                    activity.startActivity(intent )
                }
            }
        }

    }
}
