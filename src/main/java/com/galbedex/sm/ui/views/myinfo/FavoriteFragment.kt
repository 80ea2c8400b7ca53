/*
 * Shows a paged list of one user's favorites, filled first from a cached provider and then from
 * the network, and opens a screen that depends on the favorite type when a row is tapped. The
 * fragment reads uid and favoriteType from the arguments that newInstance sets, and the lazily
 * built DataAdapter copies both values when it is first accessed. Both load paths clear the
 * adapter and refill it with the returned list. The adapter binds each entry's user, date and
 * text. On the viewer's own list it shows a menu whose first item deletes the favorite on the
 * server and removes its row.
 */
package com.galbedex.sm.ui.views.myinfo

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.vlayout.LayoutHelper
import com.galbedex.base.BaseConfig
import com.galbedex.base.dao.entity.SmAskQuestionJson
import com.galbedex.base.net.NetManagers
import com.galbedex.base.net.http.ApiCallback
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider
import com.galbedex.base.net.retrofit.callback.ResultListUICallback
import com.galbedex.base.util.Formater
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.ImageLoader
import com.galbedex.base.util.SMTextUtils
import com.galbedex.base.util.StringUtils
import com.galbedex.base.util.exceptions.ReturnJsonCodeException
import com.galbedex.base.views.ActivityRoute
import com.galbedex.base.views.base.SimpleLazyListFragment
import com.galbedex.base.views.widget.dialog.SmProgressDialog
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.sm.R
import com.galbedex.sm.ui.util.UiUtils
import com.galbedex.sm.ui.views.information.InformationActivity
import com.galbedex.sm.ui.views.ques.QuestionDetailActivity
import com.galbedex.sm.ui.views.test.FunTestDetailActivity
import com.trello.rxlifecycle2.components.support.RxFragment

import okhttp3.Call

import java.util.Date

class FavoriteFragment : SimpleLazyListFragment() {

    /**
     * Id of the user whose favorites are listed; it stays 0 until initViewsAndEvents reads the
     * argument, and both requests and the adapter use it.
     */
    var uid = 0

    /**
     * Chooses which favorites are requested and what a tap opens: 1 opens the question detail, 2
     * the information screen, 3 the test detail.
     */
    var favoriteType = 1

    override fun initViewsAndEvents(view: View?) {
        super.initViewsAndEvents(view)
        // The argument bundle must be present, as newInstance provides, or the non-null assertion
        // throws; getInt gives 0 for a missing key.
        uid = arguments!!.getInt("uid")
        favoriteType = arguments!!.getInt("favoriteType")
        loadingViewManager?.setDefaultMessage("\u6ca1\u6709\u76f8\u5173\u6536\u85cf")
    }

    override fun loadDataFromCacheAndNet() {

        // The cached request runs first; its result replaces the list and marks the cache load as
        // done.
        SmDataProvider.getInstance().getMyFavorites(null, uid, defaultPageOne, favoriteType, object : ResultListUICallback<List<SmAskQuestionJson>>() {
            override fun onNext(data: List<SmAskQuestionJson>) {
                initRecyclerViewWithVLayout()
                mAdapter.value.cleanData()
                mAdapter.value.addDataList(data)
                onLoadCacheSuccess()
            }

            override fun onComplete() {
                super.onComplete()
                // The network page-one request starts only when the cached request completes, so
                // network data overwrites whatever the cache showed.
                loadData(defaultPageOne)
            }
        }.unShowDefaultMessage())
    }


    override fun loadData(page: Int) {
        // The adapter is cleared before every result, so data for any page replaces the list
        // content instead of adding to it.
        NetManagers.getPostModelImpl().getMyFavorites(uid, favoriteType, page, object : ResultListUICallback<List<SmAskQuestionJson>>(this@FavoriteFragment) {
            override fun onNext(data: List<SmAskQuestionJson>) {
                initRecyclerViewWithVLayout()
                mAdapter.value.cleanData()
                mAdapter.value.addDataList(data)
            }
        }.unShowDefaultMessage())
    }

    override fun createVLayoutSubAdapters(list: MutableList<Any?>?) {

        mAdapter.value.setItemClickListener(object : BaseVLayoutAdapter.OnRvItemClickListener {
            override fun onClick(holder: RecyclerView.ViewHolder?, position: Int) {

                var intent : Intent? = null
                // The position indexes the adapter's current data, and the target screen depends
                // on the fragment's favoriteType, not on the entry.
                val json = mAdapter.value.getData()[position]
                if (favoriteType == 1 ){ //type == 1 进入问题详情
                    intent = Intent(context, QuestionDetailActivity::class.java)
                    intent.putExtra("smAskQuestionId", json.smAskQuestionId)
                }else if ( favoriteType == 2 ){//type == 2表示资讯
                    intent = Intent(context, InformationActivity::class.java)
                    intent.putExtra("smAskQuestionId", json.smAskQuestionId)
                }else if (favoriteType == 3){ //type== 3表示测试
                    intent = Intent(context, FunTestDetailActivity::class.java)
                    // Test favorites pass the id under "stId", not "smAskQuestionId".
                    intent.putExtra("stId", json.smAskQuestionId)
                    //给功能页面添加标志（15表示网页）
                    when{
                        // Kinds 10, 11 and 12 put the same value that the else branch would put;
                        // only kind 15 takes a different path.
                        json.kind == 10 -> intent.putExtra("kind", 10)
                        json.kind == 11 ->intent.putExtra("kind",11)
                        json.kind == 12 ->intent.putExtra("kind",12)
                        json.kind == 15 -> {
                            // Kind 15 opens a web view with the title, content, share URL and
                            // share image, using empty strings for null fields, then returns
                            // before any intent is started.
                            ActivityRoute.startWebViewActivity(this@FavoriteFragment.context
                                    , json.askTitle, json.content?:"", json.shareurl?:""
                                    , json.shareimg?:"",3,-1)
                            return//网页不需要进入后面的页面
                        }
                        else ->intent.putExtra("kind",json.kind)
                    }
                }

                // For any other favoriteType, such as 0, the intent stays null and a tap does
                // nothing.
                if (null != intent) {
                    context!!.startActivity(intent)
                }
            }
        })
        // The adapter is the only sub-adapter handed to the virtual layout.
        list?.add(mAdapter.value)
    }

    /**
     * The lazy block reads uid and favoriteType at first access. The more button shows only when
     * uid equals the logged-in user's id, so deleting is possible only on one's own list.
     */
    val mAdapter = lazy { DataAdapter(this, uid, favoriteType).apply { showMoreBtn = uid == loginUser.userId } }

    companion object {
        /**
         * Stores both values in the arguments bundle, where initViewsAndEvents reads them back
         * under the same keys.
         */
        fun newInstance(favoriteType: Int, uid: Int): FavoriteFragment {
            val fragment = FavoriteFragment()
            val bundle = Bundle()
            bundle.putInt("favoriteType", favoriteType)
            bundle.putInt("uid", uid)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * 收藏列表适配器
     */

    class DataAdapter(val mFragment: Fragment, val uid: Int, val favoriteType: Int) : BaseVLayoutAdapter<SmAskQuestionJson>() {
        var showMoreBtn = false//是否显示更多
        /**
         * One linear column, one row for each favorite.
         */
        override fun onCreateLayoutHelper(): LayoutHelper = com.alibaba.android.vlayout.layout.LinearLayoutHelper()

        override fun getItemLayoutIds(viewType: Int): Int = R.layout.item_favorite_list

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {

            // The holder must be a SparseArrayViewHolder or the cast throws.
            val holder = holder as SparseArrayViewHolder
            val json = getData()[position]

            // A null entry skips all binding, so a recycled row keeps its previous content.
            if (null != json) {

                // An empty user name falls back to a fixed label; the date comes from
                // myFavoritesDate as milliseconds.
                holder.setText(R.id.tv_user_name, json.userName.let { if (!TextUtils.isEmpty(it)) it else "\u672a\u95fb\u540d" })
                        .setText(R.id.tv_favorite_date, "" + Formater.formatAsDate(Date(json.myFavoritesDate)))
                ImageLoader.getInstance().load(mFragment, HttpStringUtil.getImageRealUrl(json.photoUrl), holder.getView(R.id.sriv_photo) as ImageView)

                // Type 0 shows the description with the participants' names highlighted in front
                // of it; every other type shows a title and description.
                if (favoriteType == 0) {
                    val str_question = json.queDes.orEmpty().let { if (TextUtils.isEmpty(it)) "　　"+"\u8bda\u5fc3\u6c42\u89e3" else it }

                    if ( !json.joinUsers.isNullOrEmpty() ) {
                        // joinUsers holds '#'-separated entries and only the part before '=' is
                        // used: "A=1#B=2" gives names "A B ".
                        val users = json.joinUsers!!.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        var names = ""
                        for (user in users) {
                            val info = user.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            names += info[0] + " "
                        }

                        // len drops the trailing space, so "A B " gives 3. The span covers offsets
                        // 2 to 5, just after the two-character indent, which assumes toHalfWidth
                        // keeps the character count.
                        val len = names.trim { it <= ' ' }.length
                        val result = UiUtils.toHalfWidth("　　" + names + str_question.trim { it <= ' ' })//变为半角空格
                        val spanBuilder = SpannableStringBuilder(result)
                        val color = Color.parseColor("#D53D50")
                        spanBuilder.setSpan(ForegroundColorSpan(color), "　　".length, "　　".length + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)// 字体颜色
                        (holder.getView(R.id.tv_favorite_des) as TextView).text = spanBuilder
                    } else {
                        (holder.getView(R.id.tv_favorite_des) as TextView).text = "　　" + str_question.trim { it <= ' ' }
                    }

                } else {
                    val typeName = json.typeName
                    val askTitle = json.askTitle
                    // Builds "[typeName]askTitle" and leaves out either part when it is empty;
                    // typeName "X" with askTitle "Y" gives "[X]Y".
                    var header = if (!TextUtils.isEmpty(typeName))  "[" + typeName + "]" else ""
                    header +=  if (!TextUtils.isEmpty(askTitle)) askTitle else ""
                    holder.setText(R.id.tv_favorite_title, SMTextUtils.ToDBC(header))

                    val content = json.queDes
                    // An empty description gets a fixed prompt; otherwise HTML is stripped from
                    // the indented text.
                    if (TextUtils.isEmpty(content)) {
                        holder.setText(R.id.tv_favorite_des,  "　　"+ "\u5185\u5bb9\u8bf7\u70b9\u51fb\u67e5\u770b\u8be6\u60c5")
                    } else {
                        holder.setText(R.id.tv_favorite_des, StringUtils.replaceAllHtml("　　" + content))
                    }

                }

                if (showMoreBtn) {
                    (holder.getView(R.id.favorite_more) as ImageButton).visibility = View.VISIBLE
                } else {
                    (holder.getView(R.id.favorite_more) as ImageButton).visibility = View.GONE
                }

                (holder.getView(R.id.favorite_more) as ImageButton).setOnClickListener {
                    // The dialog has two items, and only index 0 deletes; the other just closes
                    // it.
                    val builder = AlertDialog.Builder(mFragment.context!!)
                    val items = arrayOf("\u53d6\u6d88\u6536\u85cf", "\u53d6\u6d88")
                    builder.setItems(items) { dialog, which ->
                        dialog.dismiss()
                        if (which == 0) {
                            //取消收藏
                            val qid = json.smAskQuestionId
                            // The position is looked up by identity at click time because earlier
                            // removals can shift rows; it is -1 if the entry is gone.
                            delFavorite(qid, getData().indexOfFirst { it === json })
                        }
                    }.show()
                }
            }

        }

        /**
         * 删除收藏

         * @param qid
         */
        fun delFavorite(qid: Int, dataPosition: Int) {
            // The progress dialog stays open until _onFinished dismisses it.
            val dialog = SmProgressDialog.Builder(mFragment.context).setMessage("\u6b63\u5728\u5220\u9664...").show()
            // The item is taken before the request so the row can be found again afterwards;
            // getOrNull turns -1 into null.
            val item = getData().getOrNull(dataPosition)
            NetManagers.getMyFavoriteManager().requestWithString(mFragment.context, uid, qid.toString(), 0, object : ApiCallback<String>(mFragment as RxFragment) {
                override fun _onResponse(call: Call, response: String) {
                    // Only a response of exactly "1" counts as success.
                    if (!TextUtils.isEmpty(response) && "1" == response) {
                        // The index is looked up again because the list may have changed while the
                        // request ran.
                        val index = getData().indexOfFirst { it === item }
                        if (item != null && index >= 0) {
                            getData().removeAt(index)
                            notifyItemRemoved(index)
                        }
                        // Other parts of the app are told that user info changed once the delete
                        // succeeds.
                        BaseConfig.sendUserInfoChangeBroadcast(mFragment.context)
                    } else {
                        // Any other response goes to the failure path with an exception.
                        _onFailure(null, ReturnJsonCodeException("\u5220\u9664\u5931\u8d25"))
                    }

                }

                // Runs after success or failure, so the progress dialog closes either way.
                override fun _onFinished() {
                    super._onFinished()
                    dialog?.dismiss()
                }
            })
        }
    }
}
