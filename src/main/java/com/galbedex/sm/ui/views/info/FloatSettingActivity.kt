/*
 * Shows and edits the floating-ball settings: an on/off switch, a pair of checkboxes that choose
 * whether the ball shows everywhere (0) or only on the desktop (1), and buttons that lead to the
 * overlay and usage-access permission screens. Each change is saved to UserSessionManager's
 * systemSetting, and FloatingService is then started or stopped. startFloatWindow reads the
 * placement back from systemSetting, so every caller saves the placement before calling it.
 * onResume re-runs the whole setup, so the views and permission labels are rebuilt after the user
 * returns from a settings screen.
 */
package com.galbedex.sm.ui.views.info

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import com.galbedex.base.ViewFinder
import com.galbedex.base.UserSessionManager
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.views.base.BaseActivity
import com.galbedex.base.views.impl.IBaseViewImpl
import com.galbedex.base.views.widget.dialog.SmDefaultDialog
import com.galbedex.lib_widget.DensityUtil
import com.galbedex.lib_widget.fx.FloatingService
import com.galbedex.lib_widget.fx.FloatPermissionHelper
import com.galbedex.sm.R

class FloatSettingActivity : BaseActivity<BasePresenter<IBaseViewImpl>>() {
    private val openSwitch: SwitchCompat by ViewFinder.bindView(this, R.id.float_setting_open)
    private val settingLayout: LinearLayout by ViewFinder.bindView(this, R.id.float_setting_layout)
    val allCheckBox: AppCompatCheckBox by ViewFinder.bindView(this, R.id.float_setting_all_cb)
    val deskCheckBox: AppCompatCheckBox by ViewFinder.bindView(this, R.id.float_setting_desk_cb)
    val permissionLayout: LinearLayout by ViewFinder.bindView(this, R.id.float_setting_permission_layout)
    val floatBtn: Button by ViewFinder.bindView(this, R.id.float_setting_permission_float)
    val useBtn: Button by ViewFinder.bindView(this, R.id.float_setting_permission_use)

    /**
     * Base labels for the two permission buttons. A prefix is added in front of a label when that
     * permission is already held.
     */
    val floatText = "允许应用获得显示悬浮球权限"
    val useText = "允许应用获知是否正在显示桌面"

    override fun getLayoutId(): Int = R.layout.activity_float_setting


    override fun initViewsAndEvents() {
        setToolBarTitle("悬浮球设置")
        setToolBarBack(View.OnClickListener { finish() })

        // Restores the saved state. A placement of 1 checks the desk box, and any other value
        // checks the all box, so one box always starts checked.
        openSwitch.isChecked = UserSessionManager.getInstance().systemSetting.isFloat
        if (UserSessionManager.getInstance().systemSetting.where2ShowFloatView == 1) {
            deskCheckBox.isChecked = true
        } else {
            allCheckBox.isChecked = true
        }

        if (openSwitch.isChecked) {
            settingLayout.visibility = View.VISIBLE
        } else {
            settingLayout.visibility = View.GONE
        }
        // Turning the switch on first saves isFloat and a placement taken from the desk box
        // (checked gives 1, otherwise 0), then starts the service. The placement must be saved
        // first because startFloatWindow reads it back from systemSetting.
        openSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isChecked) {
                settingLayout.visibility = View.VISIBLE
                UserSessionManager.getInstance().systemSetting.setIsFloat(true)

                if (deskCheckBox.isChecked) {
                    UserSessionManager.getInstance().systemSetting.setWhere2ShowFloatView(1)
                } else {
                    UserSessionManager.getInstance().systemSetting.setWhere2ShowFloatView(0)
                }

                startFloatWindow()
            } else {
                settingLayout.visibility = View.GONE
                UserSessionManager.getInstance().systemSetting.setIsFloat(false)

                stopFloatWindow()
            }
        }

        // Below API 21 the permission rows are hidden. The usage-access check in the desk box
        // handler applies only on API 21 and above too.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            permissionLayout.visibility = View.GONE
        } else {
            permissionLayout.visibility = View.VISIBLE

            // The labels are worked out again on every call, so a permission granted in system
            // settings shows up when onResume runs this method.
            if (FloatPermissionHelper.getInstance().checkFloatPermission(this)) {
                floatBtn.text = "(已获得)" + floatText
            } else {
                floatBtn.text = floatText
            }
            if (FloatPermissionHelper.getInstance().checkUsagePermission(this)) {
                useBtn.text = "(已获得)" + useText
            } else {
                useBtn.text = useText
            }

            floatBtn.setOnClickListener { FloatPermissionHelper.getInstance().requestFloatPermission(this@FloatSettingActivity) }
            useBtn.setOnClickListener { DensityUtil.openUsageAccessSettings(this@FloatSettingActivity) }
        }

        // The two boxes act as a pair with one box checked. Checking one clears the other and
        // saves 0 or 1. Tapping the only checked box re-checks it: for example, tapping "all"
        // while "desk" is clear leaves "all" checked.
        allCheckBox.setOnClickListener {
            if (allCheckBox.isChecked) {
                deskCheckBox.isChecked = false
                UserSessionManager.getInstance().systemSetting.setWhere2ShowFloatView(0)

                startFloatWindow()
            }else if(!deskCheckBox.isChecked){
                allCheckBox.isChecked=true
            }
        }

        deskCheckBox.setOnClickListener {
            // Desktop-only mode needs usage access on API 21 and above. Without it, a dialog
            // offers to open the access settings and the tap is undone, so the all box stays
            // checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !FloatPermissionHelper.getInstance().checkUsagePermission(this@FloatSettingActivity)) {
                SmDefaultDialog.Builder(this@FloatSettingActivity)
                        .setMessage("请开启功能：允许应用获知是否正在显示桌面。")
                        .setPositiveButton("前往开启", object : SmDefaultDialog.OnClickListener {
                            override fun onClick(dialog: Dialog?, which: Int) {
                                dialog!!.dismiss()
                                DensityUtil.openUsageAccessSettings(this@FloatSettingActivity)
                            }
                        }).setNegativeButton("取消", null).show()

                deskCheckBox.isChecked = false
            } else {
                if (deskCheckBox.isChecked) {
                    allCheckBox.isChecked = false
                    UserSessionManager.getInstance().systemSetting.setWhere2ShowFloatView(1)

                    startFloatWindow()
                }else if(!allCheckBox.isChecked){
                    deskCheckBox.isChecked=true
                }
            }
        }
    }

    private fun stopFloatWindow() {
        stopService(Intent(this, FloatingService::class.java))
    }

    /**
     * If floatJson is null, a toast is shown and the service is not started. The placement extra
     * comes from the saved setting, not from the checkboxes.
     */
    private fun startFloatWindow() {
        val json = UserSessionManager.getInstance().floatJson
        if (json == null) {
            Toast.makeText(this@FloatSettingActivity, "数据获取失败,未能打开悬浮窗", Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(this, FloatingService::class.java)
        intent.putExtra(FloatingService.EXTRA_GOD_URL, json.godurl)
        intent.putExtra(FloatingService.EXTRA_GOD_LOCAL_IMAGE, json.godLocalImage)
        intent.putExtra(FloatingService.EXTRA_SHOW_WHERE, UserSessionManager.getInstance().systemSetting.where2ShowFloatView)
        startService(intent)
    }

    /**
     * Rebuilds the screen on every resume so the switch, the checkboxes and the permission labels
     * match the current settings and permissions.
     */
    override fun onResume() {
        super.onResume()
        initViewsAndEvents()
    }
}
