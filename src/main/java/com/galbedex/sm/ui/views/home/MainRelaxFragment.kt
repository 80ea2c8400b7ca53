/*
 * Builds a tab with a three-page ViewPager and a MagicIndicator title strip above it.
 * initViewsAndEvents fills the pager through a FragmentPagerAdapter, gives the strip a
 * CommonNavigator whose titles switch pages on click, and binds the two so swipes and clicks stay
 * in step. The pager and adapter are kept in fields so refresh can pass the call to the page now
 * showing. That means initViewsAndEvents has to run before refresh.
 */
package com.galbedex.sm.ui.views.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.views.base.BaseLazyFragment
import com.galbedex.base.views.impl.IBaseViewImpl
import com.galbedex.comment.util.DensityUtil
import com.galbedex.sm.R
import com.galbedex.sm.ui.views.information.SocialListFragment
import com.galbedex.sm.ui.views.widget.ColoredTitleView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator

/**
 * Description:发现界面
 */
class MainRelaxFragment : BaseLazyFragment<BasePresenter<IBaseViewImpl>>(),Refreshable {
    /**
     * Every id looked up in initViewsAndEvents has to exist in this layout, since the pager and
     * indicator lookups are cast without a null fallback.
     */
    override fun getContentViewLayoutID(): Int {
        return R.layout.fragment_new_relax
    }

    override fun onFirstUserVisible() {
        // The pages load by themselves; only the loading cover laid over the whole tab goes.
        loadingViewManager?.dismiss()
    }
    /**
     * Kept as a field so refresh can look up the current page through it.
     */
    var pageAdapter: FragmentPagerAdapter?=null
    override fun initViewsAndEvents(view: View?) {
        if (Build.VERSION.SDK_INT < 19) {
            // 如果当前系统版本不支持一体化
            // 将沉浸式布局隐藏
            view?.findViewById<View>(R.id.fragment_relax_status)?.visibility=View.GONE
        }
        view?.findViewById<View>(R.id.fragment_relax_search)?.setOnClickListener {
            val intent = Intent(context, SearchActivity::class.java)
          startActivity(intent)
        }
        // A null view or a missing id throws on this cast; once it passes, mViewPager is non-null.
        mViewPager= view?.findViewById<View>(R.id.fragment_relax_view_pager) as ViewPager
        // With three pages, a limit of 3 keeps every page in range of any current page, so none is
        // torn down while swiping.
        mViewPager?.offscreenPageLimit = 3
        // getItem is only asked for a position that has no fragment in childFragmentManager yet.
        pageAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int {
                return 3
            }

            // This order must match the titles in getTitleView, or a label would open another
            // page.
            override fun getItem(i: Int): Fragment {
                var frag:Fragment? = null
                when (i) {
                    0 -> frag = MainFunTestListFragment()//趣味测试.
                    1 -> frag = RelaxInfoListFragment()//命理专栏
                    2 -> frag = SocialListFragment()//社交动态
                    else -> frag = SocialListFragment()//社交动态
                }
                return frag
            }

        }
        mViewPager?.adapter = pageAdapter
        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return 3
            }

            override fun getTitleView(context: Context?, position: Int): IPagerTitleView? {
                val coloredTitleView = ColoredTitleView(context)
                coloredTitleView.setNormalColor(Color.WHITE)
                coloredTitleView.setSelectedColor(DensityUtil.getColor(this@MainRelaxFragment.context, R.color.app_main_color))
                when (position) {
                    0 -> coloredTitleView.text = "趣味测试"
                    1 -> coloredTitleView.text = "命理专栏"
                    2 -> coloredTitleView.text = "社交动态"
                }
                // A click only moves the pager; the ViewPagerHelper binding then moves the
                // highlight to match.
                coloredTitleView.setOnClickListener {
                    if (mViewPager != null) {
                        mViewPager?.setCurrentItem(position)
                    }
                }
                return coloredTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator? {
                val indicator = WrapPagerIndicator(context)
                // Vertical padding is a bare 4, while horizontal padding and corner radius go
                // through DensityUtil.dip2px.
                indicator.verticalPadding = 4
                indicator.horizontalPadding = DensityUtil.dip2px(
                        this@MainRelaxFragment.context, 10.5f)
                indicator.setFillColor(Color.WHITE)
                indicator.roundRadius = DensityUtil.dip2px(context,
                        15f)
                return indicator
            }
        }
        indicator = view?.findViewById<View>(R.id.fragment_relax_indicator) as MagicIndicator
        indicator?.setNavigator(commonNavigator)
        if (indicator != null && mViewPager != null) {
            ViewPagerHelper.bind(indicator, mViewPager)
        }
    }
    var mViewPager: ViewPager? = null
    var indicator: MagicIndicator? = null
    override fun refresh() {
        // instantiateItem on a FragmentPagerAdapter returns the fragment already added for that
        // position, so currentItem 1 yields the live RelaxInfoListFragment, not a new one;
        // mViewPager!! throws if this runs before initViewsAndEvents.
        val item = pageAdapter?.instantiateItem(mViewPager!!, mViewPager?.currentItem?:0)
        // The refresh reaches only the visible page, and only if that page is Refreshable.
        // Otherwise it is silently dropped.
        if (item is Refreshable) {
            item.refresh()
        }
    }
}
