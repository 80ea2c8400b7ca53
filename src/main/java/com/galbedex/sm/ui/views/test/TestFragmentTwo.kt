/*
 * Shows a refreshable screen made of one header row and a four-column grid of test types, where
 * tapping a test type opens a web page or an activity. The fragment asks FreeTestPresenter for the
 * first page when it first becomes visible to the user, and for later pages in loadData. Results
 * arrive in showMainTest. A first-page result replaces the data held by the fragment and by the
 * header adapter, rebuilds the layout and clears the grid, and every page then appends its
 * smTestTypes to the grid. The header adapter also runs a two-second timer that scrolls its
 * embedded recommended list; the timer stops when the header holder is recycled or the fragment
 * has no view.
 */
package com.galbedex.sm.ui.views.test

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.GridLayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.bigkoo.convenientbanner.ConvenientBanner
import com.galbedex.base.BaseConfig
import com.galbedex.base.bindView
import com.galbedex.base.dao.entity.MainTestViewJson
import com.galbedex.base.dao.entity.SmFreeInfo
import com.galbedex.base.dao.entity.SmTestType
import com.galbedex.base.dao.entity.Smmaintip
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.ImageLoader
import com.galbedex.base.util.annotation.Presenter
import com.galbedex.base.views.ActivityRoute
import com.galbedex.base.views.base.BaseLazyListFragment
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.sm.R
import com.galbedex.sm.presenter.FreeTestPresenter
import com.galbedex.sm.ui.adapter.BannerImageHolder
import com.galbedex.sm.ui.adapter.MainMasterRecommendedAdapter
import com.galbedex.sm.ui.view.MainTestListView
import `in`.srain.cube.views.ptr.PtrFrameLayout
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

@Presenter(FreeTestPresenter::class)
class TestFragmentTwo : BaseLazyListFragment<FreeTestPresenter>(), MainTestListView {

    /**
     * Bound lazily to the recycler_view id and handed to the base class through getRecyclerView.
     */
    val listRv : RecyclerView by bindView(R.id.recycler_view)

    /**
     * Latest first-page result; if topAdapter is first read after a load, TopBannerAdapter is
     * created with this value.
     */
    var  mData : MainTestViewJson ? = null

    /**
     * Created once on first access, so each call of initVLayoutDataAdapters and
     * getVLayoutMainSubAdapter gets the same grid adapter with the items it has gathered.
     */
    val mFreeTestAdapter = lazy { FreeTestAdapter(this) }

    /**
     * The lazy builds TopBannerAdapter with mData as it is on first access. showMainTest passes
     * later values of mData on to that instance.
     */
    val topAdapter = lazy { TopBannerAdapter(this, mData) }

    override fun getContentViewLayoutID(): Int {
        return R.layout.fragment_base_list
    }

    override fun getRecyclerView(): RecyclerView {
        return listRv
    }

    override fun initViewsAndEvents(view: View?) {
        setPtrFrameLayout(view?.findViewById<View>(R.id.refresh_layout) as PtrFrameLayout)
    }

    override fun initVLayoutDataAdapters(): MutableList<DelegateAdapter.Adapter<RecyclerView.ViewHolder>> {
        // Hides the footer, then lists the header adapter before the grid, which sets their order
        // from top to bottom.
        vLayoutAdapter.unShowFooterView()
        val list = mutableListOf<DelegateAdapter.Adapter<RecyclerView.ViewHolder>>()
        list.add(topAdapter.value)
        list.add(mFreeTestAdapter.value)
        return list
    }

    override fun getVLayoutMainSubAdapter(list: MutableList<DelegateAdapter.Adapter<RecyclerView.ViewHolder>>?): BaseVLayoutAdapter<*> {
        // The grid is named as the main sub adapter, the same instance that showMainTest appends
        // each page to.
        return mFreeTestAdapter.value
    }

    override fun onFirstUserVisible() {
        // The first page is read from cache and network; without a signed-in user the id sent is
        // 0.
        presenter.loadDataFromCacheAndNet(defaultPageOne, mUser?.userId ?: 0)
    }


    override fun loadData(page : Int){
        // Later pages come from the network only, with the same user id fallback.
        presenter.loadDataFromNet(page, mUser?.userId ?: 0)
    }

    override fun showMainTest(json: MainTestViewJson?) {
        // Only a first-page result resets the screen: the header gets the new object and the grid
        // is emptied before the page is appended, so reloading page one does not duplicate items;
        // later pages skip this and only append.
        if(nowPage == defaultPageOne){
            mData = json
            topAdapter.value.mData = json
            initRecyclerViewWithVLayout()
            mFreeTestAdapter.value.cleanData()
        }
        mFreeTestAdapter.value.addDataList(json?.smTestTypes)
     }


    /**
     * 自由测试
     */
    class FreeTestAdapter(val fragment: Fragment) : BaseVLayoutAdapter<SmTestType>() {

        override fun onCreateLayoutHelper(): LayoutHelper {
            // Four columns; -1 is the ARGB int 0xFFFFFFFF, an opaque white background.
            val gridLayoutHelper = GridLayoutHelper(4)
            gridLayoutHelper.setBgColor(-1)
            gridLayoutHelper.setAutoExpand(false)
            return gridLayoutHelper
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.activity_main_relax_tools_item, parent, false)
            return SparseArrayViewHolder(view)
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, dataPosition: Int) {
            val sparseHolder = holder as SparseArrayViewHolder
            val type = data[dataPosition]

            val itemIv = sparseHolder.getView<ImageView>(R.id.relax_item_iv)
            sparseHolder.setText(R.id.relax_item_tv, type.selfTestingName)

            val itemTv = sparseHolder.getView<TextView>(R.id.relax_item_tv)
            // Replaces the label's layout params with full width and wrapping height on every
            // bind.
            itemTv.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            sparseHolder.itemView?.setBackgroundResource(R.drawable.layout_bg_selector)
            itemTv?.setBackgroundResource(android.R.color.transparent)
            ImageLoader.getInstance().load(fragment, HttpStringUtil.getImageRealUrl(type.imgUrl), itemIv)
            sparseHolder?.itemView?.setOnClickListener {
                // TextUtils.isEmpty treats null and empty alike, so a test type without linkurl
                // goes to openTypeActivity; otherwise its link opens in the web view titled with
                // its name.
                if(!TextUtils.isEmpty(type.linkurl)){
                    ActivityRoute.startWebViewActivity(fragment.context,type.selfTestingName,type.linkurl,null, 3)
                }else{
                    openTypeActivity(type)
                }
            }
        }

        /**
         * Maps smSelfTestingId to a screen. Ids 1, 11, 24, 25 and 26 each open their own activity
         * with the id under "smSelfTestingId", and id 7 opens a web page built from the id and
         * returns at once. Any other id, for example 3, leaves intent null and opens
         * CommentFreeTestInputActivity with the whole SmTestType under "data".
         */
        private fun openTypeActivity(type: SmTestType) {
            var intent : Intent ? = null
            val id = type.smSelfTestingId
            when(id){
                1 -> {
                    intent = Intent(fragment.context, ShakeSignActivityTwo::class.java)
                    intent.putExtra("smSelfTestingId",id)
                }
                7 -> {//周公解梦
                    val url  = "http://test.example/sm/and_clt_testing.html?doAction=getPage&smSelfTestingId=$id"
                    ActivityRoute.startWebViewActivity(fragment.context,"周公解梦", url,null, 3)
                    return
                }
                11 -> {//星座占卜
                    intent = Intent(fragment.context, StarsignTarotDivinationActivity::class.java)
                    intent.putExtra("smSelfTestingId",id)
                }
                24 -> {
                    intent = Intent(fragment.context, AvalokitesvaraActivityTwo::class.java)
                    intent.putExtra("smSelfTestingId",id)
                }
                25 -> {
                    intent = Intent(fragment.context, HuangWaveActivityTwo::class.java)
                    intent.putExtra("smSelfTestingId",id)
                }
                26 -> {
                    intent = Intent(fragment.context, MazuWaveActivityTwo::class.java)
                    intent.putExtra("smSelfTestingId",id)
                }
            }
            if(intent != null){
                fragment.startActivity(intent)
            }else{
                val intent2 = Intent(fragment.context, CommentFreeTestInputActivity::class.java)
                intent2.putExtra("data", type)
                fragment.startActivity(intent2)
            }
        }
    }

    /**
     * One-row header holding an auto-scrolling recommended list, an ad banner card on the left,
     * and a card on the right that opens the sign-in screen. showMainTest sets its mData before
     * the layout is rebuilt.
     */
    class TopBannerAdapter(val fragment: Fragment, var mData : MainTestViewJson ?) : BaseVLayoutAdapter<SmFreeInfo>() {

        val recommendedAdapter = lazy { MainMasterRecommendedAdapter() }
        /**
         * recyclerView and layoutManager are reassigned on each bind with data, so the timer's
         * ticks act on the views of the current holder.
         */
        var recyclerView : RecyclerView ?= null
        var layoutManager : LinearLayoutManager ?= null
        var context : Context ?= null
        private var timerDisposable : Disposable? = null
        override fun onCreateLayoutHelper(): LayoutHelper {
            return LinearLayoutHelper()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Keeps the first parent's context; later holders do not replace it.
            if(context == null){
                context = parent?.context
            }
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.fragment_main_free_test_top_item, parent, false)
            return SparseArrayViewHolder(view)
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, dataPosition: Int) {
            val sparseHolder = holder as SparseArrayViewHolder
            val mData = this.mData
            // With no data yet, the recommended list and banner are left untouched and only the
            // right card's click is wired.
            if(mData != null){
                recyclerView = sparseHolder.getView<RecyclerView>(R.id.relax_master_recommended)
                recyclerView?.visibility = View.VISIBLE
                // A new LinearLayoutManager is set on every bind with data, and the field points
                // the timer at it.
                layoutManager = LinearLayoutManager(fragment.context)
                recyclerView?.layoutManager = layoutManager
                recyclerView?.adapter = recommendedAdapter.value
                // Posted, so it runs on the main thread after the pending layout. The list's
                // height is fixed to the height the recommended adapter reports, and only then is
                // the timer started or restarted.
                recyclerView?.post {
                    recyclerView?.layoutParams?.height = recommendedAdapter.value.height
                    recyclerView?.requestLayout()
                    setupTimer()
                }

                recommendedAdapter.value.setData(mData.smFreeInfos)
                recommendedAdapter.value.notifyDataSetChanged()

                val leftIv  = sparseHolder.getView<CardView>(R.id.main_free_top_image_left)
                val banners : List<Smmaintip> ?= mData.smMainTips
                initADBanner(banners, leftIv)
            }
            val  rightIv  = sparseHolder.getView<CardView>(R.id.main_free_top_image_right)
            rightIv.setOnClickListener {
                ActivityRoute.startActivity(fragment.context, BaseConfig.ActivityRouterConfig.SIGN_IN_ACTIVITY, 0)
            }
        }

        private fun initADBanner(smMainTips: List<Smmaintip> ?, leftIv: View) {
            val cb = leftIv.findViewById<View>(R.id.main_free_top_image_ad_banner) as ConvenientBanner<Smmaintip>
            // Null or empty tips hide the banner. Two or more tips show indicator dots and page
            // every 5000 ms, while exactly one shows no dots and turns looping off.
            if(smMainTips == null || smMainTips.isEmpty()){
                cb.visibility = View.GONE
            }else{
                cb.visibility = View.VISIBLE
                if(smMainTips.size > 1){
                    cb.setPages(holderCreator@{BannerImageHolder(fragment.activity)},smMainTips)
                            .setPointViewVisible(true)
                            .startTurning(5000)
                }else{
                    cb.setPages(holderCreator@{BannerImageHolder(fragment.activity)},smMainTips)
                            .setPointViewVisible(false)
                            .setCanLoop(false)
                }

            }
        }

        /**
         * Always one header row, whether or not mData is set.
         */
        override fun getItemCount(): Int = 1


        // 每2秒自动滚动推荐列表
        private fun setupTimer() {
            // Disposing first keeps at most one timer per adapter when binds repeat.
            // Observable.interval emits at once and then every two seconds on RxJava's computation
            // scheduler, so each tick posts its scroll work to the list's view.
            timerDisposable?.dispose()
            Observable.interval(0, 2, TimeUnit.SECONDS)
                    .subscribe(object : SimpleSubscriber<Long>() {
                        override fun onSubscribe(d: Disposable) {
                            // Kept so that onNext, a later setupTimer and onViewRecycled can stop
                            // this timer.
                            timerDisposable = d
                        }

                        override fun onNext(t: Long) {
                            // Once the fragment has no view, the timer disposes itself instead of
                            // scrolling.
                            if (fragment.view == null) {
                                timerDisposable?.dispose()
                                return
                            }
                            recyclerView?.post {
                            var y = 0
                            // Starts an animated scroll of one pixel less than the reported
                            // height.
                            val scrollBy = recommendedAdapter.value.height - 1
                            recyclerView?.smoothScrollBy(0, scrollBy)
                            //对齐第一个可见项
                            val findFirstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
                            // If layoutManager is null the position falls back to 0; when no view
                            // is found for the position, firstView is null and y becomes 0, so the
                            // correction below scrolls by 0.
                            val firstView : View ?= layoutManager?.findViewByPosition(findFirstVisibleItemPosition)
                            y =  firstView?.y?.toInt() ?: 0
                            // Corrects by the first visible child's top offset y, read from the
                            // current layout. A y between -10 and 0, exclusive, scrolls back by y,
                            // so -4 scrolls up 4 px. Otherwise it scrolls by the child's height
                            // plus y, so a 100 px child at y -40 adds 60 px.
                            if(y < 0 && y > -10){
                                recyclerView?.smoothScrollBy(0, y)
                            }else {
                                y = (firstView?.measuredHeight ?: 0) + y
                                recyclerView?.smoothScrollBy(0,y)
                            }
                            }
                        }
                    })
        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            super.onViewRecycled(holder)
            // Stops the auto-scroll when the header holder is recycled; the next bind with data
            // restarts it from its posted block.
            timerDisposable?.dispose()
        }
    }
}
