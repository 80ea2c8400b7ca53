/*
 * Shows a favorites screen as three tabs. Each tab is a FavoriteFragment built from a type code
 * and the uid passed in the intent extra "uid", which defaults to 0. The adapter's getItem,
 * getCount and getPageTitle must stay in step by position. The tab layout is linked only after the
 * adapter is set, so it can read those titles.
 */
package com.galbedex.sm.ui.views.myinfo

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import com.galbedex.base.ViewFinder
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.views.base.BaseActivity
import com.galbedex.base.views.impl.IBaseViewImpl
import com.galbedex.sm.R

class FavoriteActivity : BaseActivity<BasePresenter<IBaseViewImpl>>() {
    override fun getLayoutId(): Int = R.layout.activity_favorite

    val mViewPager: ViewPager by ViewFinder.find(this,R.id.favorite_vp)
    val mTabLayout: TabLayout by ViewFinder.find(this,R.id.favorite_tab_layout)
    var uid:Int=0
    override fun initViewsAndEvents() {
        setToolBarBack(View.OnClickListener { finish() })
        setToolBarTitle("我的收藏")
        // uid is read before the adapter exists, so getItem passes this value to every fragment it
        // creates.
        uid =intent.getIntExtra("uid",0)
        // A limit of 3 covers every page, so the ViewPager keeps all three fragments instead of
        // recreating them on swipes.
        mViewPager.offscreenPageLimit=3
        mViewPager.adapter=object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return when(position){
                    // Position 1 maps to code 3 and position 2 to code 2, so tab order is not
                    // numeric order. The titles below follow the tab order.
                    0->FavoriteFragment.newInstance(1,uid)
                    1->FavoriteFragment.newInstance(3,uid)
                    else->FavoriteFragment.newInstance(2,uid)
                }
            }
            // This count must match the branches in getItem and getPageTitle.
            override fun getCount(): Int {
                return 3
            }

            override fun getPageTitle(position: Int): CharSequence {
                var title=""
                when(position){
                    0->title="提问"
                    1->title="趣味测试"
                    2->title="资讯"
                }
                return title
            }
        }
        mTabLayout.setupWithViewPager(mViewPager)
    }

}
