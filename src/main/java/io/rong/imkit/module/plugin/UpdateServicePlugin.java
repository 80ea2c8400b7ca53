/*
 * Runs a paid service upgrade from the chat panel. A click only proceeds inside
 * MyConversationFragment: it takes the fragment's cached upgrade data, confirms the upgrade price
 * and refreshes the coin balance. It then either opens the pay screen or calls the upgrade
 * endpoint. The extension, fragment, data and progress dialog live in fields because the callbacks
 * and onActivityResult run later and read them, so onClick must run before onActivityResult or
 * startToUpdateService, which both dereference mRongExtension and data. On success the extension
 * is hidden, the fragment closes its upgrade module, and the user can finish the activity with
 * result 1011.
 */
package io.rong.imkit.module.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.SmApplication;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.QinceConversationJson;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;

import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.activity.MyConversationFragment;
import io.rong.imkit.net.IMKitNetManager;
import io.rong.imkit.plugin.IPluginModule;

import java.util.Locale;

public class UpdateServicePlugin implements IPluginModule {
    /**
     * Set on each click and set to null after a successful upgrade, so the extension is hidden
     * only once.
     */
    private RongExtension mRongExtension;
    /**
     * Upgrade data captured from the fragment at click time; the later steps read this field
     * instead of fetching it again.
     */
    private QinceConversationJson data;
    private Fragment fragment;
    private SmProgressDialog smProgressDialog;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rong_update_normal);
    }

    @Override
    public String obtainTitle(Context context) {
        return "升级服务";
    }

    @Override
    public void onClick(final Fragment currentFragment, RongExtension mRongExtension) {
        this.mRongExtension = mRongExtension;
        this.fragment = currentFragment;
        if(currentFragment instanceof MyConversationFragment){
            data = ((MyConversationFragment) currentFragment).getQinceData();
            // Null means the fragment has no upgrade data yet: the fragment is asked to fetch it,
            // and this click ends with a network-error toast.
            if(data == null){
                ((MyConversationFragment) currentFragment).notifyToGetQinceData(null);
                Toast.makeText(currentFragment.getContext(), R.string.toast_net_error, Toast.LENGTH_SHORT).show();
            }else{
                SmDefaultDialog.Builder builder = new SmDefaultDialog.Builder(mRongExtension.getContext());
                // The confirmation text embeds getUpprice(), the upgrade price, formatted with the
                // Chinese locale.
                String content = String.format(Locale.CHINESE,
                        "升级成为完全的亲测服务(%1d元)，大师就可以更加专注的解答您的问题。\n确认升级，将会从账户中支付相应的金币。", data.getUpprice());
                builder.setMessage(content).setPositiveButton("升级", new SmDefaultDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog smDialog, int which) {
                        smDialog.dismiss();
                        // Not cancellable, so the user cannot dismiss it while the balance refresh
                        // is pending; onRemained dismisses it.
                        smProgressDialog = new SmProgressDialog.Builder(UpdateServicePlugin.this.mRongExtension.getContext()).setCancelable(false).show();
                        UserSessionManager.getInstance().refreshPoints(null, new UserSessionManager.RemainedPointsCallback() {
                            @Override
                            public void onRemained(long remained, long score) {
                                smProgressDialog.dismiss();
                                // A remained value of -1 is treated as a failed request and only
                                // shows a toast.
                                if (remained == -1) {
                                    Toast.makeText(UpdateServicePlugin.this.mRongExtension.getContext(), "请求服务器失败，请稍后再试", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (data != null) {
                                        // Example: an upgrade price of 30 with 20 coins left opens
                                        // the pay screen; with 30 or more left the upgrade starts.
                                        if (data.getUpprice() > remained) {
                                            Toast.makeText(UpdateServicePlugin.this.mRongExtension.getContext(), "您的金币数不够哦，立即充值吧~", Toast.LENGTH_SHORT).show();
                                            IMKitNetManager.getInstance().goToPayActivity(currentFragment, data);
                                        }else{
                                            startToUpdateService();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }).show();
            }
        }
        else {
            // Any fragment other than MyConversationFragment only gets an information dialog with
            // a single dismiss button.
            new SmDefaultDialog.Builder(currentFragment.getContext())
                    .setMessage("暂不能升级服务，你可作以下操作：\n1.可能网络原因，请您稍后重试；\n2.你可结束订单，尝试重新下单。")
                    .showPositiveButton(false)
                    .setNegativeButton("知道了", null).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1101 is handled; the balance is refreshed again before any upgrade.
        if(requestCode == 1101){
            smProgressDialog = new SmProgressDialog.Builder(mRongExtension.getContext()).setCancelable(false).show();
            UserSessionManager.getInstance().refreshPoints(null, new UserSessionManager.RemainedPointsCallback() {
                @Override
                public void onRemained(long remained, long score) {
                    smProgressDialog.dismiss();
                    if (remained == -1) {
                        Toast.makeText(mRongExtension.getContext(), "请求服务器失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        if (data != null) {
                            // Upgrades only when getPrice() is strictly below the balance: with
                            // price 30, a balance of 31 upgrades and a balance of 30 does nothing.
                            if (data.getPrice() < remained) {
                                startToUpdateService();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Calls the upgrade endpoint with the current user id and the master and order ids from data;
     * data and mRongExtension must already be set by onClick.
     */
    private void startToUpdateService() {
        smProgressDialog = new SmProgressDialog.Builder(mRongExtension.getContext()).setCancelable(false).show();
        NetManagers.getPostModelImpl().upMasterService(UserSessionManager.getInstance().getUserSystem().getUserId(),
                data.getMasterId(), data.getMid()
                , new ResultUICallback<ReturnJson>() {
                    @Override
                    public void onNext(ReturnJson returnJson) {
                        // Hides the input extension and drops the reference, so a repeated success
                        // would not touch it again.
                        if (mRongExtension != null) {
                            mRongExtension.setVisibility(View.GONE);
                            mRongExtension = null;
                        }
                        if(fragment instanceof MyConversationFragment){
                            ((MyConversationFragment) fragment).notifyToCloseUpdateModule();
                        }
                        // When no fragment is held, a toast on the application context takes the
                        // place of the dialog.
                        if (fragment != null) {
                            new SmDefaultDialog.Builder(fragment.getContext())
                                    .setMessage("已为您升级服务，请在[我的订单]中获取新订单信息。本试测订单已结束。")
                                    .cancelOutside(false)
                                    .showPositiveButton(false)
                                    .setNegativeButton("立即前往查看", new SmDefaultDialog.OnClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog, int which) {
                                            // Finishes the host activity with result code 1011,
                                            // then clears the fragment reference.
                                            fragment.getActivity().setResult(1011);
                                            fragment.getActivity().finish();
                                            fragment = null;
                                        }
                                    })
                                    .show();

                        } else {
                            Toast.makeText(SmApplication.getInstance(), "已为您升级服务，请在[我的订单]中获取新订单信息。", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Dismisses the progress dialog when one is present and sends a user-value
                        // change broadcast through BaseConfig.
                        super.onComplete();
                        if (smProgressDialog != null) {
                            smProgressDialog.dismiss();
                        }
                        BaseConfig.sendUserValueChangeBroadcast(SmApplication.getInstance());
                    }
                });
    }
}
