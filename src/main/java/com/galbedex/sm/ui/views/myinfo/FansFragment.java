/*
 * Shows a paged list of users who follow the given user, with pull to refresh, a tap-to-load-more
 * footer and a follow button on each row. A first load starts once the views are set up, both
 * through auto refresh and through a delayed handler message. loadFriends resets to page 0 and,
 * when the result is not empty, showFriends rebuilds the adapter and the footer. The footer's
 * load-more tap calls loadMore, which fetches the next page and appends it to the shared friends
 * list. Row buttons record clickedPosition and go through confirmFollow, whose response handler
 * updates the row at that position and raises the user's hssl count.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.dao.entity.UserFriends;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.util.ToastUtils;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.rv.PtrSmLoadingHeader;
import com.galbedex.sm.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝fragment
 */
public class FansFragment extends BaseFragment implements Handler.Callback, View.OnClickListener {
    private ListView listView = null;
    private View footerView;
    private FooterViews footer;
    /**
     * The user whose fans are listed, restored from the arguments in onCreate; its id goes into
     * every request, and its hssl count is raised after a successful follow.
     */
    private UserSystem user;
    /**
     * Static, so it holds the type passed to the most recent newInstance call. showFriends falls
     * back to it when the arguments hold no type, and type 1 hides the follow button on every row.
     */
    private static int listType ;
    /**
     * Index into friends of the row whose follow button was tapped last; FanItemClickListener sets
     * it, and it is read when the follow response arrives, not when the dialog opens.
     */
    private int clickedPosition;
    /**
     * Zero-based page of the last request. loadFriends resets it to 0, loadMore raises it before
     * sending and lowers it again on failure, so a failed page is asked for again on the next tap.
     */
    private int page;

    private  PtrFrameLayout refreshLayout;
    private TextView tipView = null;

    private Handler handler;
    /**
     * Rows shown so far. Each refresh replaces the list and each loaded page grows it, and the
     * adapter holds this same list object.
     */
    private ArrayList<UserFriends> friends;
    private FansAdapter adapter;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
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

    /**
     * The user and the type travel in the arguments, so both are restored with the fragment. The
     * type also goes into the static listType.
     */
    public static FansFragment newInstance(UserSystem userSystem, int type) {
        FansFragment f = new FansFragment();
        listType = type;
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
        // The arguments must hold the user, as newInstance puts it there, because every request
        // and every row check reads it.
        user = (UserSystem) args.getSerializable("UserSystem");
        // The handler uses this fragment as its callback, so its messages land in handleMessage.
        handler = new Handler(this);
    }

    @Override
    protected void initViewsAndEvents(View view) {
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) view.findViewById(R.id.news_list);
        tipView = (TextView) view.findViewById(R.id.tv_data_load_tip);
        // The refresh handler must be installed before autoRefresh runs, because autoRefresh goes
        // through onRefreshBegin, which loads the list.
        initRefreshLayout(refreshLayout);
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

    /**
     * Installs the app's loading header, which also receives the UI callbacks, and tunes pull
     * resistance and close timing. The header stays shown while loading, a refresh fires on
     * release rather than while pulling, and a pull only starts when checkContentCanBePulledDown
     * allows it.
     */
    private void initRefreshLayout(PtrFrameLayout swipe) {
        PtrSmLoadingHeader loadingHeader = new PtrSmLoadingHeader(getContext());
        swipe.setHeaderView(loadingHeader);
        swipe.addPtrUIHandler(loadingHeader);
        swipe.setBackgroundResource(R.color.color_loading_bg);
        swipe.setResistance(1.7f);
        swipe.setRatioOfHeaderHeightToRefresh(1.2f);
        swipe.setDurationToClose(200);
        swipe.setDurationToCloseHeader(1000);
        swipe.setPullToRefresh(false);
        swipe.setKeepHeaderWhenRefresh(true);
        swipe.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    public  void refresh() {
        loadFriends();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Image loads tied to this fragment are resumed here and paused in onPause, following the
        // fragment's visibility.
        ImageLoader.getInstance().resume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ImageLoader.getInstance().pause(this);
    }


    @Override
    public void onClick(View v) {
        // click load more button
        switch (v.getId()) {
            case R.id.ll_load_more:
                // Swaps the load-more button for the loading indicator, so it cannot be tapped
                // again until loadMore's response handler shows it again.
                footer.loadMoreLayout.setVisibility(View.GONE);
                footer.loadingLayout.setVisibility(View.VISIBLE);
                loadMore();
                break;
            default:
                break;
        }
    }

    /**
     * 该方法用于发请求加载粉丝列表
     */
    private void loadFriends() {
        // A refresh always restarts from the first page.
        page = 0;
        NetManagers.getModeImpl().getMyFs(user.getUserId(), page, user, new ResultUICallback(this) {
            @Override
            public void onNext(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String response) {
                // An empty response leaves the list and the tip as they were; the refresh header
                // is still closed in onComplete.
                if (!TextUtils.isEmpty(response)) {
                    ArrayList<UserFriends> result = GsonSingleton.getInstance().fromJson(response, new TypeToken<List<UserFriends>>() {
                    }.getType());
                    if (result != null) {
                        friends = result;
                        if (friends.size() > 0) {
                            //显示关注/粉丝列表
                            showFriends();
                            if (tipView.getVisibility() == View.VISIBLE) {
                                tipView.setVisibility(View.GONE);
                            }
                        } else {
                            tipView.setText(R.string.str_data_empty);
                            tipView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tipView.setText(R.string.str_data_failed);
                        tipView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Closes the refresh header once the request completes, whether or not the
                // response held rows.
                refreshLayout.refreshComplete();
            }
        });

    }

    /**
     * 该方法用于加载更多粉丝
     */
    private void loadMore() {
        // Raised before the request, so the value sent is the page being asked for. For example,
        // after a refresh page is 0, so the first tap asks for page 1.
        page++;
        NetManagers.getModeImpl().getMyFs(user.getUserId(), page, user, new ResultUICallback(this) {
            @Override
            public void onNext(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    ArrayList<UserFriends> items = GsonSingleton.getInstance().fromJson(response, new TypeToken<List<UserFriends>>() {
                    }.getType());
                    if (items != null) {
                        if (items.size() > 0) {
                            // Appends to the same list object the adapter already holds, then
                            // redraws the rows.
                            friends.addAll(items);
                            adapter.setItems(friends);
                            adapter.notifyDataSetChanged();
                            footer.loadingLayout.setVisibility(View.GONE);
                            footer.loadMoreLayout.setVisibility(View.VISIBLE);
                        } else {
                            footer.loadingLayout.setVisibility(View.GONE);
                            // An empty page marks the end: the footer switches to the no-more view
                            // and the load-more button stays hidden, so no further pages are
                            // requested.
                            footer.noMoreLayout.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                }
                //否则给出错提示
                page--;
                Toast.makeText(FansFragment.this.getActivity(), "加载失败,请重试!", Toast.LENGTH_SHORT).show();
                footer.loadingLayout.setVisibility(View.GONE);
                footer.loadMoreLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * views of the load more footer
     */
    private class FooterViews {
        LinearLayout loadMoreLayout;
        LinearLayout loadingLayout;
        LinearLayout noMoreLayout;
    }

    /**
     * 创建当前页面底部view
     */
    private View createFooter() {
        footer = new FooterViews();
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_starsign_tarot_detail_footer, null);
        footer.loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.ll_load_more);
        footer.loadMoreLayout.setOnClickListener(this);
        footer.loadingLayout = (LinearLayout) footerView.findViewById(R.id.ll_loading);
        footer.noMoreLayout = (LinearLayout) footerView.findViewById(R.id.ll_no_more);
        return footerView;
    }

    /**
     * 显示关注/粉丝列表
     */

    private void showFriends() {
        //设置适配器
        adapter = new FansAdapter(getActivity(), getArguments().getInt("ListType", listType));
        adapter.setItems(friends);
        if (friends.size() > 0) {
            if (footerView != null) {
                // Removing the previous footer first keeps repeated refreshes from stacking
                // footers under the list.
                listView.removeFooterView(footerView);
            }
            listView.addFooterView(createFooter());
        }
        // The adapter is set after the footer is added, so the list wraps it together with the
        // footer.
        listView.setAdapter(adapter);
    }

    /**
     * Binds friends rows to the shared row layout. getItem and getItemId both return the position
     * itself, so callers index items directly.
     */
    class FansAdapter extends BaseAdapter {
        private List<UserFriends> items;
        private LayoutInflater inflater;
        private Context context;
        private int type;

        public FansAdapter(Context context, int type) {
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
            ViewHolder holder;
            // Rows are recycled: the holder is built once per inflated view and kept in its tag,
            // so each branch below must set every view state both ways.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.public_item, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.public_img);
                holder.text = (TextView) convertView.findViewById(R.id.public_text);
                holder.button = (RadioButton) convertView.findViewById(R.id.public_btn);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            UserFriends user = items.get(position);

            //判断是否显示“关注”按钮
            if (type == 1) {
                holder.button.setVisibility(View.GONE);
            } else {
                holder.button.setVisibility(View.VISIBLE);
            }


            String url = user.getUserHeadUrl();
            // Relative head paths get the media server base prepended; values that already start
            // with http and empty values pass unchanged.
            if (!TextUtils.isEmpty(url) && !url.startsWith("http")){
                url = "http://test.example/sm/media/"+url;// 加上服务器地址进行加载图片
            }

            ImageLoader.getInstance().loadCircle(getActivity(), url, holder.image);

            String name = user.getUserName();
            if (TextUtils.isEmpty(name)) {
                name = "匿名";
            }
            holder.text.setText(name);

            // Rows for ids 8 and 3997 and for the listed user get no profile click. The else
            // branch clears listeners that a recycled row may still carry.
            if (8 != user.getUserId() && 3997 != user.getUserId() && user.getUserId() != FansFragment.this.user.getUserId() ){
                holder.image.setOnClickListener(new FanItemClickListener(0, user.getUserId(), position));
                convertView.setOnClickListener(new FanItemClickListener(0, user.getUserId(), position));
            } else {
                holder.image.setOnClickListener(null);
                convertView.setOnClickListener(null);
            }

            // Status 3 shows the row as followed and disables the button. Any other value offers a
            // follow, which goes through FanItemClickListener with action 1.
            if (user.getGxWme() == 3) {
                //已关注
                holder.button.setText("已关注");
                holder.button.setChecked(false);
                holder.button.setEnabled(false);
            } else {
                //未关注
                holder.button.setText("+ 关注");
                holder.button.setChecked(true);
                holder.button.setEnabled(true);
                holder.button.setOnClickListener(new FanItemClickListener(1, user.getUserId(), position));
            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView image;
            private TextView text;
            private RadioButton button;
        }

        /**
         * Action 0 opens the tapped user's profile; any other action starts the follow flow for
         * the row at position.
         */
        private class FanItemClickListener implements View.OnClickListener {
            private int action;
            private int userId;
            private int position;

            public FanItemClickListener(int i, int userId, int position) {
                action = i;
                this.userId = userId;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                if (action == 0) {
                    ActivityRoute.startUserInfoActivity(context, userId);
                } else {
                    //关注 需要确认
                    FansFragment.this.clickedPosition = position;
                    // The button stays disabled until the row is rebound: a successful follow
                    // rebinds it as followed, and getView enables it again for rows still not
                    // followed.
                    v.setEnabled(false);
                    confirmFollow(userId, v);
                }
            }

        }
    }

    /**
     * Shows a confirmation dialog, and only its positive button sends the request. On response "1"
     * the row at clickedPosition gets status 3 and the user's hssl goes up by one, for example
     * from 5 to 6. Any other response shows a failure toast and leaves the list as it was.
     */
    private void confirmFollow(final int userId, final View v) {
        new SmDefaultDialog.Builder(getContext()).setMessage(getString(R.string.hotthispeop)).setPositiveButton(getString(R.string.yes), new SmDefaultDialog.OnClickListener() {
            @Override
            public void onClick(Dialog dialog, int which) {
                dialog.dismiss();
                //发请求关注
                NetManagers.getPostModelImpl().makeFriend(FansFragment.this.user.getUserId(), userId, new ResultUICallback(this) {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String response) {
                        if (!TextUtils.isEmpty(response) && response.equals("1")) {
                            //关注成功
                           UserFriends command = friends.get(clickedPosition);
                            command.setGxWme(3);
                            friends.set(clickedPosition, command);
                            adapter.setItems(friends);
                            adapter.notifyDataSetChanged();
                            int hssl = FansFragment.this.user.getHssl();
                            hssl += 1;
                            FansFragment.this.user.setHssl(hssl);
                            ToastUtils.show(getActivity(), "添加关注成功!");
                        } else {
                            ToastUtils.show(getActivity(), "添加关注失败！");
                        }
                    }
                });
            }
        }).show();
    }
}
