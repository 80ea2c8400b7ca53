/*
 * Sends a UserSystem profile to the server while a progress dialog is shown, then reports the
 * reply. Before sending, it sets perfectInfo from checkIsPerfectInfo and clears the password. When
 * no phone is given, it holds the telephone aside and restores it after the request is issued.
 * When the reply arrives, the profile is stored in UserSessionManager and the message reaches the
 * view: through a gold award dialog if the message mentions 完善, otherwise through a toast.
 */
package com.galbedex.sm.presenter

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import com.galbedex.base.UserSessionManager
import com.galbedex.base.dao.entity.ReturnJson
import com.galbedex.base.dao.entity.UserSystem
import com.galbedex.base.net.NetManagers
import com.galbedex.base.net.retrofit.callback.ResultUICallback
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.views.widget.dialog.GoldAwardDialog
import com.galbedex.base.views.widget.dialog.SmProgressDialog
import com.galbedex.base.views.widget.dialog.SmToast
import com.galbedex.sm.ui.view.MessageView

class InitDataPresenter : BasePresenter<MessageView>() {
    /**
     * Shared by all calls: any earlier dialog is dismissed before a new one is shown. onComplete
     * dismisses whichever dialog the field holds at that moment.
     */
    private var loadingDialog: Dialog? = null
    /**
     * 同步个人资料
     *
     * @param context
     * @param system
     */
    fun startToSendAll(context: Context, system: UserSystem ,perfectInfo:Int) {
        startToSendAllWithPhone(context, system, "",perfectInfo)
    }
    /**
     * 同步个人资料，可指定手机号
     * @param context
     * @param system
     * @param phone
     */
    fun startToSendAllWithPhone(context: Context, system: UserSystem, phone: String,perfectInfo:Int) {
        val telephone: String?
        if (!TextUtils.isEmpty(phone)) system.telephone = phone
        // This runs before telephone is cleared below, so the check sees the passed phone, or the
        // existing number when none is passed.
        system.perfectInfo=if (checkIsPerfectInfo(system,perfectInfo)) 1 else 0
        system.password=null
        if (!TextUtils.isEmpty(phone)) {
            telephone = phone
            system.telephone = telephone
        } else {
            telephone = system.telephone
            // With no phone given, the request goes out with telephone null, and the local
            // telephone keeps the number for restoring.
            system.telephone = null
        }
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
        loadingDialog = SmProgressDialog.Builder(context).show()
        NetManagers.getPostModelImpl().postUserSaveToServer(system, object : ResultUICallback<ReturnJson>(this@InitDataPresenter) {
            override fun onNext(obj: ReturnJson) {
                showSaveResult(obj as ReturnJson)
            }

            private fun showSaveResult(returnJson: ReturnJson) {
                UserSessionManager.getInstance().saveUserSystem(system)
                // A reply containing 完善 gets a non-cancelable dialog, and the view receives the
                // message only after the dialog's button is pressed.
                if (returnJson.content.contains("完善", false)) {
                    val goldAwardDialog = GoldAwardDialog(context)
                    goldAwardDialog.setTitle("完善个人信息领取金币")
                    goldAwardDialog.setMessage(returnJson.content)
                    goldAwardDialog.setCancelable(false)
                    goldAwardDialog.setButtonListener(DialogInterface.OnClickListener { dialogInterface, i ->
                        dialogInterface.dismiss()
                        view?.showMessage(returnJson.content)
                    })
                    goldAwardDialog.show()
                } else {
                    SmToast.showToast(context, returnJson.content)
                    view?.showMessage(returnJson.content)
                }
            }

            override fun onComplete() {
                super.onComplete()
                if (loadingDialog != null) {
                    loadingDialog!!.dismiss()
                }
            }
        })
        if (TextUtils.isEmpty(phone)) {
            // Only the no-phone path needs this, because the other path already set
            // system.telephone to phone.
            system.telephone = telephone
        }
    }

    /**
     * Returns true only when birthday, city, email, telephone and userHeadUrl are all non-empty,
     * the trimmed telephone is all digits, and perfectInfo is 1. Example: "+8613800000000" fails
     * because '+' is not a digit.
     */
    private fun checkIsPerfectInfo(system: UserSystem, perfectInfo: Int): Boolean {
        var isPerfect = true
        if (TextUtils.isEmpty(system.birthday)) {
            isPerfect = false
        } else if (TextUtils.isEmpty(system.city)) {
            isPerfect = false
        } else if (TextUtils.isEmpty(system.email)) {
            isPerfect = false
        } else if (TextUtils.isEmpty(system.telephone) || !TextUtils.isDigitsOnly(system.telephone.trim { it <= ' ' })) {
            isPerfect = false
        } else if (TextUtils.isEmpty(system.userHeadUrl)) {
            isPerfect = false
        } else if (perfectInfo != 1) {
            isPerfect = false
        }
        return isPerfect
    }
}
