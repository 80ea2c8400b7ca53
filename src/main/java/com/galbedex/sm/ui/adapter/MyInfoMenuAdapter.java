/*
 * Renders the "me" page menu from MyInfoMenuBean rows and sends taps on them to other screens or
 * services. Each bean's item type picks the row layout when views are created and decides how the
 * row is filled when bound; type 3 rows are plain divider strips that are never filled. Bound rows
 * get an ItemClickListener keyed by the bean's mid. The mid 14 switch row starts or stops
 * FloatingService and stores that choice in the session's system setting. The session user is read
 * once in the constructor, and a UserPresenter must be supplied through setQuestionLoader before a
 * mid 9 row is tapped.
 */
package com.galbedex.sm.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.FloatJson;
import com.galbedex.base.dao.entity.MasterQuestionType;
import com.galbedex.base.dao.entity.MyInfoMenuBean;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.lib_widget.fx.FloatingService;
import com.galbedex.qince.Qince;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.UserPresenter;
import com.galbedex.sm.ui.views.myinfo.FavoriteActivity;
import com.galbedex.sm.ui.views.myinfo.FollowAndFansActivity;
import com.galbedex.sm.ui.views.myinfo.MyNewDraftBoxActivity;
import com.galbedex.sm.ui.views.myinfo.MyReplyActivity;
import com.galbedex.sm.ui.views.ques.UserQuesActivity;

import io.rong.imkit.RongIMManager;

import java.util.List;

/**
 * 我页面菜单 mid 对应的功能：
 * <li> 1 个人资料
 * <li> 2 我的提问
 * <li> 3 我的回答
 * <li> 4 草稿箱
 * <li> 5 收藏
 * <li> 6 测试设置
 * <li> 7 设置
 * <li> 8 消息
 * <li> 9 我的预约
 * <li> 10 关注与粉丝
 * <li> 11 客服
 * <li> 12 会员
 * <li> 13 咪咕
 * <li> 14 悬浮球开关
 */
public class MyInfoMenuAdapter extends BaseRVAdapter<MyInfoMenuBean> {
    /**
     * Host activity used to start and stop FloatingService and to show the floating-ball dialog.
     */
    private Activity activity;
    /**
     * Supplies the master question types needed to open the orders list for mid 9; it stays null
     * until setQuestionLoader is called.
     */
    private UserPresenter questionLoader;

    /**
     * Read once at construction, so a later login or logout is not seen here. When it is null,
     * every menu tap except mid 7 is ignored.
     */
    private UserSystem userSystem;

    public MyInfoMenuAdapter(Activity activity) {
        this.activity = activity;
        userSystem = UserSessionManager.getInstance().getUserSystem();
        unShowFooterView();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int fixPos) {

        View view;
        // Layout by type: 1 is the full row with icon, title, count and red badge; 3 is a 7dp
        // divider strip built in code; 4 is the row with a switch; any other type uses
        // item_fragment_me_list_type_2.
        if (fixPos == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_me_list, parent, false);
        } else if (fixPos == 3) {
            view = new ImageView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(parent.getContext(), 7.0F)));
            ((ImageView) view).setImageResource(R.color.line_f2);
        } else if (fixPos == 4) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_me_list_type_select, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_me_list_type_2, parent, false);

        }
        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, final int realPos) {

        final MyInfoMenuBean menuBean = getData().get(position);
        SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;

        // Branches on realPos with the same 1, 2 and 4 values the view creation uses. Any other
        // value, including divider type 3, returns at the else below before a click listener or
        // bottom line is touched.
        if (realPos == 1) {
            ((ImageView) viewHolder.getView(R.id.item_fragment_me_icon)).setImageResource(menuBean.getIconRes());
            viewHolder.setText(R.id.item_fragment_me_title, menuBean.getTitle())
                    .setText(R.id.item_fragment_me_num, menuBean.getMessage());
            TextView red = (TextView) viewHolder.getView(R.id.item_fragment_me_red_corner);
            // The badge shows only for a positive count; for 0 or a negative value it is hidden,
            // though its text is still set.
            red.setVisibility(menuBean.getRedCorner() > 0 ? View.VISIBLE : View.GONE);
            red.setText(menuBean.getRedCorner() + "");
        } else if (realPos == 2) {
            ((ImageView) viewHolder.getView(R.id.item_fragment_me_icon)).setImageResource(menuBean.getIconRes());
            // Type 2 rows fill only the icon and message; this branch sets no title.
            viewHolder.setText(R.id.item_fragment_me_num, menuBean.getMessage());
        } else if (realPos == 4) {
            viewHolder.setText(R.id.item_fragment_me_title, menuBean.getTitle());
            final SwitchCompat switchView = ((SwitchCompat) viewHolder.getView(R.id.item_fragment_me_select));
            // The switch is reset from the saved floating-ball setting on every bind, so a
            // recycled view does not keep another row's state.
            switchView.setChecked(UserSessionManager.getInstance().getSystemSetting().isFloat());
            // This is a click listener rather than a checked-change listener, so the setChecked
            // calls made while binding and inside this handler do not run it again.
            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only mid 14 reacts; a switch in any other type 4 row flips visually without
                    // changing any setting.
                    if (menuBean.getMid() == 14) {
                        // By the time onClick runs the switch has already flipped, so isChecked is
                        // the state the user just chose.
                        if (switchView.isChecked()) {
                            UserSessionManager.getInstance().getSystemSetting().setIsFloat(true);
                            // Turning the ball on resets its display location to 0 before that
                            // value is passed to the service below.
                            UserSessionManager.getInstance().getSystemSetting().setWhere2ShowFloatView(0);
                            FloatJson floatJson = UserSessionManager.getInstance().getFloatJson();
                            // FloatJson supplies the ball's images. Without it the service is not
                            // started and the toggle is rolled back in the else branch.
                            if (floatJson != null) {
                                UserSessionManager.getInstance().getSystemSetting().setIsFloat(true);
                                Intent intent = new Intent(activity, FloatingService.class);
                                intent.putExtra(FloatingService.KEY_IMAGE_URL, floatJson.getGodurl());
                                intent.putExtra(FloatingService.KEY_LOCAL_IMAGE, floatJson.getGodLocalImage());
                                intent.putExtra(FloatingService.KEY_SHOW_WHERE, UserSessionManager.getInstance().getSystemSetting().getWhere2ShowFloatView());
                                activity.startService(intent);
                                // After the service starts, offers to open the floating-ball
                                // settings screen; "取消" is given a null listener.
                                new SmDefaultDialog.Builder(activity).setMessage("悬浮球功能已开启，是否进入更多悬浮球设置?")
                                        .setPositiveButton("前往", new SmDefaultDialog.OnClickListener() {
                                            @Override
                                            public void onClick(Dialog dialog, int which) {
                                                dialog.dismiss();
                                                ActivityRoute.startActivity(activity, BaseConfig.ActivityRouterConfig.ACTIVITY_SETTING_FLOAT, 0);
                                            }
                                        }).setNegativeButton("取消", null).show();
                            } else {
                                Toast.makeText(activity, "数据获取失败,未能打开悬浮窗", Toast.LENGTH_SHORT).show();
                                // Unchecks the switch and clears the flag so the UI and the stored
                                // setting both say the ball is off.
                                switchView.setChecked(false);
                                UserSessionManager.getInstance().getSystemSetting().setIsFloat(false);
                            }
                        } else {
                            //关闭悬浮球
                            Intent intent = new Intent(activity, FloatingService.class);
                            // The service is stopped and the flag cleared on every switch-off,
                            // whether or not the service was running.
                            activity.stopService(intent);
                            switchView.setChecked(false);
                            UserSessionManager.getInstance().getSystemSetting().setIsFloat(false);
                        }
                    }
                }
            });

        } else {
            return;
        }
        // A new listener per bind captures the current bean's mid and replaces any listener a
        // recycled view held.
        viewHolder.itemView.setOnClickListener(new ItemClickListener(menuBean.getMid()));
        // Draws a bottom separator unless this is the last row or the next row is a type 3
        // divider; e.g. rows of types 1, 1, 3 give a line under the first row only.
        if (position != getItemCount() - 1 && getData().get(position + 1).getItemType() != 3) {
            viewHolder.getView(R.id.item_fragment_me_bottom_line).setVisibility(View.VISIBLE);
        } else {

            viewHolder.getView(R.id.item_fragment_me_bottom_line).setVisibility(View.GONE);
        }

    }

    /**
     * The item type comes straight from the bean, so the data list alone decides each row's layout
     * and binding branch.
     */
    @Override
    public int getRealItemType(int position) {
        return getData().get(position).getItemType();
    }

    public void setQuestionLoader(UserPresenter questionLoader) {
        this.questionLoader = questionLoader;
    }

    private class ItemClickListener implements View.OnClickListener {
        private int menuId;

        public ItemClickListener(int menuId) {
            this.menuId = menuId;
        }

        @Override
        public void onClick(View v) {

            // Cases that only open a screen set intent and rely on the single startActivity at the
            // end; cases with their own launcher leave it null.
            Intent intent = null;
            // Without a session user only mid 7 goes through; every other tap does nothing.
            if (userSystem != null || menuId == 7) {
                switch (menuId) {
                    case 1:
                        ActivityRoute.startUserInfoActivity(getContext(), userSystem.getUserId());
                        break;
                    case 2:
                        intent = new Intent(getContext(), UserQuesActivity.class);
                        intent.putExtra("UserSystem", userSystem);
                        break;
                    case 3:
                        intent = new Intent(getContext(), MyReplyActivity.class);
                        intent.putExtra("UserSystem", userSystem);
                        break;
                    case 4:
                        intent = new Intent(getContext(), MyNewDraftBoxActivity.class);
                        break;
                    case 5:
                        intent = new Intent(getContext(), FavoriteActivity.class);
                        break;
                    case 6:
                        Qince.openOneTimeTestingSettingActivity(getContext());
                        break;
                    case 7:
                        ActivityRoute.startActivity(getContext(), BaseConfig.ActivityRouterConfig.SETTING_ACTIVITY, 0);
                        // Returns rather than breaks; intent is still null here, so the shared
                        // start below would be skipped anyway.
                        return;
                    case 8:
                        RongIMManager.getInstance().startMyMessageActivity(getContext(), false, false);
                        break;
                    case 9:

                        // A non-null result from loadMasterQuestionTypes(null) is used at once. On
                        // null, a progress dialog is shown and the types are requested again with
                        // a callback.
                        if (questionLoader.loadMasterQuestionTypes(null) == null) {
                            final SmProgressDialog dialog = new SmProgressDialog.Builder(getContext()).setMessage("请稍等").show();
                            questionLoader.loadMasterQuestionTypes(new Qince.OrderTabsCallback() {
                                @Override
                                public void onOrderTabsLoaded(List<MasterQuestionType> list) {
                                    dialog.dismiss();
                                    // The dialog is dismissed in both outcomes; a null list is
                                    // reported to the user as a failed load.
                                    if (list == null) {
                                        Toast.makeText(getContext(), "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Qince.openMasterMyOrderListActivity(getContext(), list, -1);
                                    }
                                }
                            });
                        } else {
                            // Calls loadMasterQuestionTypes(null) a second time to get the list
                            // the check above saw as non-null.
                            Qince.openMasterMyOrderListActivity(getContext(), questionLoader.loadMasterQuestionTypes(null), -1);
                        }
                        break;
                    case 10:
                        intent = new Intent(getContext(), FollowAndFansActivity.class);
                        break;
                    case 11:
                        // Choice index 0 opens QQ customer service; any other index opens the
                        // in-app chat.
                        new AlertDialog.Builder(getContext()).setTitle("呼叫客服").setItems(new String[]{"转往QQ客服", "应用内客服"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (which == 0) {
                                    ActivityRoute.openQQCustom(getContext());
                                } else {
                                    RongIMManager.getInstance().startCustomerServiceChat(getContext());
                                }
                            }
                        }).show();
                        break;
                    case 12:
                        ActivityRoute.startVipActivity(getContext());
                        break;
                    case 13:
                        ActivityRoute.startMiguActivity(getContext());
                        break;
                    default:

                }
                // Starts the screen for cases 2, 3, 4, 5 and 10, the only ones that build an
                // intent.
                if (intent != null) {
                    getContext().startActivity(intent);
                }


            }
        }
    }

}
