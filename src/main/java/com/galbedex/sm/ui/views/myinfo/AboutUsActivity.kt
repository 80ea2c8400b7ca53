/*
 * Shows an about screen with the app version, a toolbar and a two-row list whose first row can
 * show an update badge. initViewsAndEvents runs init before setListener, so the lateinit views
 * exist before listeners are attached. When a version name is found, a network check runs. If its
 * reply starts with "yes", the list adapter is rebuilt with the badge. Row clicks either start an
 * update check or open a Weibo profile through a custom URI scheme.
 */
package com.galbedex.sm.ui.views.myinfo

import android.content.Intent
import android.net.Uri
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.SimpleAdapter
import android.widget.TextView
import com.galbedex.base.net.NetManagers
import com.galbedex.base.net.retrofit.callback.ResultUICallback
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.views.base.BaseActivity
import com.galbedex.base.views.impl.IBaseViewImpl
import com.galbedex.comment.util.AppEnvUtil
import com.galbedex.lib_update.SmUpdateManager
import com.galbedex.sm.R
import com.galbedex.sm.ui.util.AppDialogs
import com.galbedex.sm.ui.util.CornerListView

/**
 * 关于我们Activity

 */

class AboutUsActivity : BaseActivity<BasePresenter<IBaseViewImpl>>() {

    /**
     * Assigned in init. Reading them earlier throws UninitializedPropertyAccessException, which is
     * why setListener must run after init.
     */
    private lateinit var backBtn:ImageButton
    private lateinit var titleText:TextView
    private lateinit var listView:CornerListView

    override fun getLayoutId(): Int = R.layout.about

    override fun initViewsAndEvents() {
        init()
        setListener()
    }

    private fun init() {
        backBtn = findViewById(R.id.toolbar_left_ib) as ImageButton
        titleText= findViewById(R.id.tv_topbar_title) as TextView
        titleText.text = resources.getString(R.string.about_us_title)
        // The right toolbar button is hidden because this screen has no action for it.
        var rightView = findViewById<View>(R.id.toolbar_right_ib)
        rightView.visibility = View.GONE

        val trVersion = findViewById(R.id.tv_version_name) as TextView
        val verFmtStr = resources.getString(R.string.version_name)
        val curVer = AppEnvUtil.getAppVersionName(this)
        // With an empty version name, the label keeps its layout text and no upgrade check is
        // sent.
        if ( !TextUtils.isEmpty(curVer) ) {
            trVersion.text = verFmtStr.format(AppEnvUtil.getAppVersionName(this))
            initVersionUpdateInfo(curVer)
        }

        listView = findViewById(R.id.about_list) as CornerListView
        // The "item" and "badge" keys fill item_title and badge in each row. A badge of 0 stands
        // for no drawable.
        val adapter = SimpleAdapter(this, getDataSource2(false), R.layout.simple_list_item_1, arrayOf("item", "badge"), intArrayOf(R.id.item_title, R.id.badge))
        listView.adapter = adapter
    }

    private fun setListener() {
        backBtn.setOnClickListener {
            finish()
        }
        // These positions follow the row order built in getDataSource2, so reordering rows there
        // changes what each click does.
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            when (position) {
                0 -> SmUpdateManager.getInstance().checkUpdate(this@AboutUsActivity, false)
                1 -> {
                    val bWbInstalled = AppEnvUtil.isAppInstalled(this@AboutUsActivity, "com.sina.weibo")
                    // If the Weibo package is not installed, a dialog is shown instead of firing
                    // an intent that nothing could handle.
                    if (!bWbInstalled) {
                        AppDialogs.showWeiboMissingDialog(this@AboutUsActivity)
                    } else {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        // 类别
                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                        // 设置URL并进行解析
                        intent.data = Uri.parse("sinaweibo://userinfo?uid=1000000001")
                        // This relies on the installed Weibo app handling the sinaweibo scheme,
                        // which the check above makes likely.
                        this@AboutUsActivity.startActivity(intent)
                    }
                }
            }
        }
    }

    private fun initVersionUpdateInfo(appVersion: String) {
        // The list already shows unbadged rows, and this callback only replaces the adapter. A
        // failed or negative reply leaves the first list in place.
        NetManagers.getModeImpl().isUpgradeApps(appVersion, object : ResultUICallback<String>(this) {
            override fun onNext(res: String) {
                // This is a prefix match. A reply such as "yes" or "yes:..." switches the first
                // row to R.drawable.ic_version_update_tag, and anything else changes nothing.
                if ( res!= null && res.startsWith("yes")) {
                    val adapter = SimpleAdapter(this@AboutUsActivity, getDataSource2(true), R.layout.simple_list_item_1, arrayOf("item", "badge"), intArrayOf(R.id.item_title, R.id.badge))
                    listView.adapter = adapter
                }
            }
        }as SimpleSubscriber<String?>)
    }


    /**
     * Each row gets its own ArrayMap. Only the first row's badge depends on updateTag, and the
     * second always carries 0.
     */
    fun getDataSource2(updateTag: Boolean): List<Map<String, Any>> {
        val list = ArrayList<Map<String, Any>>()
        var map: ArrayMap<String, Any>

        map = ArrayMap<String, Any>()
        map.put("item", "检查新版本")
        if (updateTag) {
            map.put("badge", R.drawable.ic_version_update_tag)
        } else {
            map.put("badge", 0)
        }
        list.add(map)

        map = ArrayMap<String, Any>()
        map.put("item", "官方微博")
        map.put("badge", 0)
        list.add(map)

        return list
    }
}
