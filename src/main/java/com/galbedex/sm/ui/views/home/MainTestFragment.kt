/*
 * Builds a tab of test pages: a three-page ViewPager under a MagicIndicator title strip, set up in
 * initViewsAndEvents the same way as the relax tab. Here the FragmentPagerAdapter is a local, so
 * unlike MainRelaxFragment this fragment keeps no handle for passing a refresh on to its pages.
 * The loading view is closed at the end of initViewsAndEvents, which leaves onFirstUserVisible
 * with nothing to do.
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
import com.galbedex.sm.ui.views.test.SelectionTestFragment
import com.galbedex.sm.ui.views.test.TestFragmentTwo
import com.galbedex.sm.ui.views.widget.ColoredTitleView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator

/**
 * Description:测试主界面
 *
 */
class MainTestFragment : BaseLazyFragment<BasePresenter<IBaseViewImpl>>() {
    override fun getContentViewLayoutID(): Int {
        return R.layout.fragment_new_test
    }

    /**
     * Empty; the loading view is already dismissed at the end of initViewsAndEvents.
     */
    override fun onFirstUserVisible() {

    }
    override fun initViewsAndEvents(view: View?) {
        if (Build.VERSION.SDK_INT < 19) {
            // 如果当前系统版本不支持一体化
            // 将沉浸式布局隐藏
            view?.findViewById<View>(R.id.fragment_main_test_status)?.visibility=View.GONE
        }

        view?.findViewById<View>(R.id.fragment_main_test_search)?.setOnClickListener {
            val intent = Intent(context, SearchActivity::class.java)
            startActivity(intent)
        }
        // A null view or a missing id throws on this cast, so below this line mViewPager is
        // non-null.
        mViewPager= view?.findViewById<View>(R.id.fragment_main_test_view_pager) as ViewPager
        // With three pages, a limit of 3 keeps all of them alive whichever page is current.
        mViewPager?.offscreenPageLimit = 3
        // Because it is a local, no later call can reach the pages through it; getItem runs only
        // for a position that has no fragment in childFragmentManager yet.
        val pageAdapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount(): Int {
                return 3
            }

            // Page order must match the titles in getTitleView: position 0 is
            // SelectionTestFragment under the first title, and so on for the other two.
            override fun getItem(i: Int): Fragment {
                var frag:Fragment? = null
               when (i) {
                   0 -> frag = SelectionTestFragment()
                   1 -> frag = TestFragmentTwo()
                   2 -> frag = com.galbedex.sm.ui.views.test.MainTestRingFragment()
                   else -> frag = com.galbedex.sm.ui.views.test.MainTestRingFragment()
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
                coloredTitleView.setSelectedColor(DensityUtil.getColor(this@MainTestFragment.context, R.color.app_main_color))
                when (position) {
                    // The spaces inside these titles widen each label, and with it the pill drawn
                    // behind the selected one.
                    0 -> coloredTitleView.text =" 精 选 "
                    1 -> coloredTitleView.text =" 免 费 "
                    2 -> coloredTitleView.text =" 擂 台 "
                }
                // A click only moves the pager; the ViewPagerHelper binding then moves the
                // highlight to match.
                coloredTitleView.setOnClickListener {
                    if (mViewPager != null) mViewPager?.setCurrentItem(position)
                }
                return coloredTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator? {
                val indicator = WrapPagerIndicator(context)
                indicator.verticalPadding = 4
                // The padding is 13 here against 10.5 in MainRelaxFragment, so this pill is wider
                // on each side; vertical padding stays a bare 4.
                indicator.horizontalPadding = DensityUtil.dip2px(
                        this@MainTestFragment.context, 13f)
                indicator.setFillColor(Color.WHITE)
                indicator.roundRadius = DensityUtil.dip2px(context,
                        15f)
                return indicator
            }
        }
        // view!! throws on a null view and the cast throws on a missing id, so indicator is
        // non-null right after this line.
        indicator = view!!.findViewById<View>(R.id.fragment_main_test_indicator) as MagicIndicator
        indicator?.setNavigator(commonNavigator)
        if (indicator != null&&mViewPager!=null) {
            ViewPagerHelper.bind(indicator, mViewPager)
        }
        // The hub loads nothing itself (its pages show their own loading state), so its loading
        // view is closed at once; otherwise it would hide the tabs for good.
        loadingViewManager?.dismiss()
    }

    var mViewPager: ViewPager? = null
    var indicator: MagicIndicator? = null
}
