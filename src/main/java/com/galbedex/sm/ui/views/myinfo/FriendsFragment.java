/*
 * Shows the list of users the given user follows, with pull to refresh and an unfollow button on
 * each row. A load starts once the views are set up, both through auto refresh and through a
 * delayed handler message. loadFriends fetches the whole list in one request and hands it to an
 * adapter created once with the list type. Row button taps record clickedPosition and go through
 * confirmUnfollow, whose response handler removes that entry from the shared friends list and
 * lowers the user's hssl count, never below zero.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.dao.entity.UserFriends;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.util.ToastUtils;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.sm.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.util.List;

public class FriendsFragment extends BaseFragment implements Handler.Callback {
    private ListView listView = null;
    private TextView tipView = null;
    private UserSystem user;
    /**
     * Read from the arguments put by newInstance. Type 1 hides the
     * unfollow button on every row.
     */
    private int listType;
    /**
     * Index of the row whose unfollow button was tapped last; confirmUnfollow reads it when the
     * dialog's positive button is pressed.
     */
    private int clickedPosition;

    /**
     * Null until the first list parses; onError uses that to decide whether to show the empty tip.
     */
    private List<UserFriends> friends;
    private PtrFrameLayout refreshLayout;

    private Handler handler;
    private FriendsAdapter adapter;


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                adapter.setItems(friends);
                adapter.notifyDataSetChanged();
                tipView.setVisibility(View.GONE);
                break;
            case 1:
                tipView.setVisibility(View.VISIBLE);
                break;
            case 2:
                //取消关注成功
                ToastUtils.show(getActivity(), "取消关注成功!");
                adapter.notifyDataSetChanged();
                BaseConfig.sendUserValueChangeBroadcast(getContext());
                break;
            case 4:
                loadFriends();
                break;
        }
        return true;
    }

    public static FriendsFragment newInstance(UserSystem userSystem, int type) {
        FriendsFragment f = new FriendsFragment();
        Bundle args = new Bundle();
        args.putSerializable("UserSystem", userSystem);
        args.putInt("ListType", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        user = (UserSystem) args.getSerializable("UserSystem");
        // When the key is absent this reads as 0, which leaves the button shown.
        listType = args.getInt("ListType");
        handler = new Handler(this);
    }

    @Override
    protected void initViewsAndEvents(View view) {
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) view.findViewById(R.id.news_list);
        tipView = (TextView) view.findViewById(R.id.tv_data_load_tip);

        // Built once and left empty until the first response sets its items; getCount returns 0
        // while items is null.
        adapter = new FriendsAdapter(getActivity(), listType);
        listView.setAdapter(adapter);

        initPtrFrameLayout(refreshLayout, new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        });
        // Also calls loadFriends after 100 ms through handleMessage case 4, separately from the
        // auto refresh posted above.
        handler.sendEmptyMessageDelayed(4,100);
    }

    @Override
    public int getLayoutID() {
        return R.layout.news;
    }


    public void refresh() {
        loadFriends();
    }

    /**
     * 该方法用于发请求加载关注列表
     */
    private void loadFriends() {
        // The whole list comes back in one request; nothing here is paged.
        NetManagers.getModeImpl().getMyFriendsFromNet(user.getUserId(), new ResultUICallback(this) {
            @Override
            public void onNext(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    List<UserFriends> parsed = GsonSingleton.getInstance().fromJson(response, new TypeToken<List<UserFriends>>() {
                    }.getType());
                    // A parsed list replaces friends and the adapter's items; a null parse changes
                    // nothing on screen.
                    if (parsed != null) {
                        friends = parsed;
                        adapter.setItems(friends);
                        adapter.notifyDataSetChanged();
                        if (friends.size() > 0) {
                            if (tipView.getVisibility() == View.VISIBLE) {
                                tipView.setVisibility(View.GONE);
                            }
                        } else {
                            tipView.setText(R.string.str_data_empty);
                            tipView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // An empty response is turned into an error, so onError sets the tip.
                    this.onError(new ReturnJsonCodeException("获取失败"));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof IOException) {
                    tipView.setText(R.string.str_data_failed);
                    tipView.setVisibility(View.VISIBLE);
                } else {
                    if (friends == null) {
                        tipView.setText(R.string.str_data_empty);
                        tipView.setVisibility(View.VISIBLE);
                    }
                }
            }
            
            @Override
            public void onComplete() {
                super.onComplete();
                // Closes the refresh header once the request completes.
                refreshLayout.refreshComplete();
            }
        }.unShowDefaultMessage());

    }

    /**
     * Binds friends rows to the shared row layout with view recycling. getItem and getItemId
     * return the position, so callers index items directly.
     */
    class FriendsAdapter extends BaseAdapter {
        private List<UserFriends> items;
        private LayoutInflater inflater;
        private Context context;
        private int type;

        public FriendsAdapter(Context context, int type) {
            this.context = context;
            this.type = type;
            inflater = LayoutInflater.from(context);
        }

        public List<UserFriends> getItems() {
            return items;
        }

        public void setItems(List<UserFriends> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FriendViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.public_item, null);
                holder = new FriendViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.public_img);
                holder.text = (TextView) convertView.findViewById(R.id.public_text);
                holder.button = (RadioButton) convertView.findViewById(R.id.public_btn);
                // Set once per inflated view, because every row uses the same label.
                holder.button.setText("取消关注");
                convertView.setTag(holder);
            } else
                holder = (FriendViewHolder) convertView.getTag();
            UserFriends user = items.get(position);

            String url = user.getUserHeadUrl();
            if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                url = "http://test.example/sm/media/" + url;// 加上服务器地址进行加载图片
            }

            //判断是否显示“取消关注”按钮
            if (type == 1) {
                holder.button.setVisibility(View.GONE);
            } else {
                holder.button.setVisibility(View.VISIBLE);
            }


            ImageLoader.getInstance().loadCircle(getActivity(), url, holder.image);
            String name = user.getUserName();
            if (TextUtils.isEmpty(name)) {
                name = "未闻名";
            }
            holder.text.setText(name);

            // Rows for ids 8 and 3997 and for the listed user get no profile click and no unfollow
            // button, whatever the type.
            if (8 != user.getUserId() && 3997 != user.getUserId() && user.getUserId() != FriendsFragment.this.user.getUserId()) {
                holder.image.setOnClickListener(new FriendItemClickListener(user, position));
            } else {
                holder.image.setOnClickListener(null);
                holder.button.setVisibility(View.GONE);
            }
            // The one-argument listener has no friend, so a tap takes the unfollow path. Enabling
            // here clears any disabled state a recycled button carries from an earlier tap.
            holder.button.setOnClickListener(new FriendItemClickListener(position));
            holder.button.setEnabled(true);
            return convertView;
        }

        private class FriendViewHolder {
            private ImageView image;
            private TextView text;
            private RadioButton button;
        }

        /**
         * A set friend selects profile navigation; the position-only constructor leaves it null
         * and selects unfollow.
         */
        private class FriendItemClickListener implements View.OnClickListener {
            private UserFriends friend;
            private int position;

            public FriendItemClickListener(int position) {
                this.position = position;
            }

            public FriendItemClickListener(UserFriends friend, int position) {
                this.friend = friend;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                if (friend != null) {
                    ActivityRoute.startUserInfoActivity(context, friend.getUserId());
                } else {
                    //取消关注 需要确认
                    FriendsFragment.this.clickedPosition = position;
                    v.setEnabled(false);
                    confirmUnfollow(v);
                }
            }

        }
    }

    /**
     * Asks for confirmation before unfollowing. The entry is read at clickedPosition when the
     * positive button is pressed and, on response "1", removed as that object rather than by
     * index.
     */
    private void confirmUnfollow(final View v) {
        new SmDefaultDialog.Builder(getContext()).setMessage(getString(R.string.cancal_hot)).setPositiveButton(getString(R.string.yes), new SmDefaultDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog, int which) {
                dialog.dismiss();
                //发请求取消关注
                final UserFriends bean = friends.get(clickedPosition);
                NetManagers.getPostModelImpl().delFriend(FriendsFragment.this.user.getUserId(), bean.getUserId(), new ResultUICallback(this) {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String response) {
                        if (!TextUtils.isEmpty(response) && response.equals("1")) {
                            //取消关注成功
                            friends.remove(bean);
                            adapter.setItems(friends);
                            adapter.notifyDataSetChanged();

                            int hssl = FriendsFragment.this.user.getHssl();
                            hssl -= 1;
                            // Clamped so the count never goes negative: for example, 0 drops to -1
                            // and is reset to 0.
                            if (hssl < 0)
                                hssl = 0;
                            FriendsFragment.this.user.setHssl(hssl);

                            ToastUtils.show(getActivity(), "取消关注成功!");
                        } else {
                            ToastUtils.show(getActivity(), "取消关注失败！");
                        }
                    }
                });
            }
        }).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Confirmed or cancelled, the tapped button can be used again.
                v.setEnabled(true);
            }
        });
    }
}
