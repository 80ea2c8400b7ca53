/*
 * Renders a master's profile from one UserSystem object, which the host activity hands in through
 * setUser and which bindUserInfo turns into every view on the page. Reloading always goes back
 * through UserInfoActivity.loadUserInfo: pull-to-refresh, the broadcast receiver and a finished
 * profile save all trigger it. Follow and unfollow change that same user object in place, then
 * patch the button and fan-count views saved during binding. Changing a photo runs
 * showPhotoDialog, then the take-photo base class, then onGetPhoto, a file upload, and finally
 * uploadUserInfo, which rebinds at once and saves the profile.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.jph.takephoto.model.CropOptions;
import com.galbedex.base.dao.entity.MasterAppraisedJson;
import com.galbedex.base.dao.entity.ReturnJson;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.galbedex.base.dao.entity.SmMasterType;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.Formater;
import com.galbedex.base.util.GetPhotoUtil;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.base.BaseTakePhotoFragment;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.PtrSmLoadingHeader;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.qince.Qince;
import com.galbedex.qince.master.MasterAppraisedAdapter;
import com.galbedex.qince.master.MasterServiceAdapter;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.views.info.InitIntrodictionActivity;
import com.galbedex.sm.ui.views.ques.UserQuesActivity;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

/**
 * Profile page of one master, chosen by the "id" argument. The logged-in user can follow or
 * unfollow from here. When the user views their own page, it also offers intro editing and photo
 * replacement. A "com.myinfo.fragment" broadcast rebinds one's own page from the login user and
 * reloads another master's page.
 */
public class MasterInfoFragment extends BaseTakePhotoFragment implements View.OnClickListener {

    /**
     * Assigned in bindUserInfo and updated by the follow/unfollow callbacks in onClick, so those
     * callbacks depend on at least one bind having happened.
     */
    private Button followButton;
    private TextView followCountTextView;
    NestedScrollView scrollView;

    PtrFrameLayout refreshLayout;

    /**
     * The user whose page is shown. It may be set before the view exists; initViewsAndEvents binds
     * it later in that case. The follow handlers mutate it directly.
     */
    private UserSystem user;

    /**
     * Created in onGetPhoto when an upload starts. It is dismissed either by the upload failure
     * callback or by the save callback in uploadUserInfo.
     */
    SmProgressDialog progressDialog;
    TextView introTextView;
    TextView editTextView;

    /**
     * Read from the "id" argument. Comparing it with the login user's id decides whether this is
     * the user's own page, which controls the edit link, the photo button and the follow button.
     */
    private int masterId;


    private MyInfoReceiver receiver;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_master_info;
    }

    /**
     * The receiver is registered on the host activity here and unregistered in onDestroy. The two
     * calls must stay paired, or the activity keeps a receiver that points at a destroyed
     * fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new MyInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.myinfo.fragment");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    protected void initViewsAndEvents(View rootView) {

        scrollView = (NestedScrollView) rootView.findViewById(R.id.user_info_sv);
        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.user_refresh);
        // getArguments() must carry an int "id". If the key is missing, getInt returns 0.
        masterId = getArguments().getInt("id");
        initRefreshLayout();
        // Scroll events only reach the host when it is a UserInfoActivity. In any other host the
        // page still works but reports no scrolling.
        if (getActivity() instanceof UserInfoActivity) {
            ((UserInfoActivity) getActivity()).setScrollListener(scrollView);
        }

        // Handles a user delivered through setUser before the root view existed.
        if (user != null) {
            bindUserInfo(user);
        }
    }

    @Override
    protected void onFirstUserVisible() {

    }

    /**
     * Binds at once only when the root view exists. Otherwise the user is kept, and
     * initViewsAndEvents binds it later.
     */
    public void setUser(UserSystem user) {
        this.user = user;
        if (getRootView() != null) {
            bindUserInfo(user);
        }
    }

    /**
     * Drag resistance is 1.7, and a refresh needs a pull of 1.2 times the header height. With
     * setPullToRefresh(false) the refresh fires on release rather than while pulling.
     * disableWhenHorizontalMove keeps sideways drags, such as swiping the banner, from starting a
     * pull.
     */
    private void initRefreshLayout() {
        PtrSmLoadingHeader header = new PtrSmLoadingHeader(getContext());
        header.setBackgroundColorRes(R.color.btn_red);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.disableWhenHorizontalMove(true);


        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // The refresh needs a UserInfoActivity host, because that is where the data is
                // loaded.
                if (getActivity() instanceof UserInfoActivity) {
                    ((UserInfoActivity) getActivity()).loadUserInfo();
                }
                // refreshComplete is called as soon as loadUserInfo returns, so closing the header
                // never waits on any callback.
                refreshLayout.refreshComplete();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * Builds every view from scratch on each call, including new list adapters and click
     * listeners. That makes it safe to call again with a fresh user after a reload or save. It
     * does require the root view to exist.
     */
    private void bindUserInfo(final UserSystem user) {
        SparseArrayViewHolder holder = new SparseArrayViewHolder(getRootView());
        CommentUISetUtil.setupMasterOnlineStauts(getContext(), (TextView) holder.getView(R.id.item_master_online),
                user.getOnline(), true);

        ImageView headImage = (ImageView) holder.getView(R.id.item_master_head_iv);
        ImageButton headLargeButton = (ImageButton) holder.getView(R.id.item_master_head_large_btn);

        // The large head button, which opens the photo dialog, shows only when the logged-in user
        // is viewing their own page.
        headLargeButton.setVisibility(getLoginUser() != null && getLoginUser().getUserId() == masterId ? View.VISIBLE : View.GONE);
        headLargeButton.setOnClickListener(this);
        ConvenientBanner banner = (ConvenientBanner) holder.getView(R.id.banner);

        // Photos are stored as one '#'-separated string, so "a.jpg#b.jpg" yields two banner pages.
        // When there are photos, the round head image is hidden.
        String photos = user.getPhotos();
        String[] photoUrls;
        if (!TextUtils.isEmpty(photos)) {
            photoUrls = photos.split("#");
            headImage.setVisibility(View.GONE);
        } else {
            // With no photos, a one-element array keeps the banner visible with a single page.
            // BannerImageHolder loads an image only when the resolved URL is non-empty, and the
            // round head image is shown and can be tapped for a full-screen view.
            photoUrls = new String[]{""};
            headImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadCircleHead(this, HttpStringUtil.getImageRealUrl(user.getUserHeadUrl()), headImage, android.R.color.white, 3);
            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GetPhotoUtil.openImagesShower(MasterInfoFragment.this, new String[]{HttpStringUtil.getImageRealUrl(user.getUserHeadUrl())}, 0);
                }
            });
        }

        setupBanner(banner, photoUrls);

        TextView signTextView = (TextView) holder.getView(R.id.item_master_sign);
        signTextView.setText(user.getFrameOfMind());

        RatingBar ratingBar = (RatingBar) holder.getView(R.id.master_ratingbar);
        TextView praiseTextView = (TextView) holder.getView(R.id.matser_haoping_count);
        showGoodOdds(user, praiseTextView, ratingBar);
        int replyCount = user.getReplyCount();
        int twCount = user.getTwCount();
        // The information-reply count is the total from getZts minus the question-reply count. For
        // example, 50 total and 20 replies gives 30.
        int zixunCount = user.getZts() - user.getReplyCount();
        followCountTextView = (TextView) holder.getView(R.id.item_master_follow_tv);

        // An empty note falls back to the placeholder text, so setExpandableText always receives a
        // non-null string.
        String nodeString = user.getNote();
        if (TextUtils.isEmpty(nodeString)) {
            nodeString = "暂无";
        }

        // Each of the three reply counts is capped at 99999 for display. A count of 123456 is
        // shown as "(99999)".
        holder.setText(R.id.item_master_username_tv, user.getUserName())
                .setText(R.id.item_master_level_tv, "Lv" + user.getUserLevel())
                .setText(R.id.item_master_follow_tv, "粉丝数：" + user.getFssl())
                .setText(R.id.item_master_reword_count_tv, "被打赏：" + user.getRewardcount() + "次")
                .setText(R.id.item_master_accept_count_tv, "被采纳：" + user.getAcceptCount() + "次")
                .setText(R.id.item_master_deal_count_tv, "成交数:" + user.getBuycount() + "次")
                .setText(R.id.master_ask_replycount_tv, "提问回复(" + (replyCount > 99999 ? 99999 : replyCount) + ")")
                .setText(R.id.master_zixun_replycount_tv, "资讯回复(" + (zixunCount > 99999 ? 99999 : zixunCount) + ")")
                .setText(R.id.master_ask_count_tv, "他的提问(" + (twCount > 99999 ? 99999 : twCount) + ")")
                .setText(R.id.item_master_sign, user.getFrameOfMind());

        setExpandableText((TextView) holder.getView(R.id.item_master_introdution_tv), nodeString);

        introTextView = (TextView) holder.getView(R.id.item_master_introdution_tv);
        editTextView = (TextView) holder.getView(R.id.item_master_text_edit);
        // The edit link is shown, and gets a listener, only on one's own page. When nobody is
        // logged in it is simply hidden.
        if (getLoginUser() == null) {
            editTextView.setVisibility(View.GONE);
        } else {
            editTextView.setVisibility(getLoginUser().getUserId() == masterId ? View.VISIBLE : View.GONE);
            editTextView.setOnClickListener(this);
        }

        holder.getView(R.id.master_ask_replycount_tv).setOnClickListener(this);
        holder.getView(R.id.master_zixun_replycount_tv).setOnClickListener(this);
        holder.getView(R.id.master_ask_count_tv).setOnClickListener(this);


        followButton = (Button) holder.getView(R.id.item_master_follow_btn);
        followButton.setVisibility(View.VISIBLE);
        // On one's own page the button reads "本人" and has no click listener attached.
        if (getLoginUser() != null && masterId == getLoginUser().getUserId()) {
            followButton.setText("本人");
        } else {
            // gxWme values 1 and 3 both count as already followed, here and in onClick. Any other
            // value shows the follow label.
            final int gxWme = user.getGxWme();
            if (gxWme == 1 || gxWme == 3) {
                followButton.setText("已关注");
            } else {
                followButton.setText("关注+");
            }
            followButton.setOnClickListener(this);
        }


        /**
         * 解答服务标题
         */
        RecyclerView serviceRecyclerView = (RecyclerView) holder.getView(R.id.master_info_qince_service_rv);
        List<SmMasterType> smMasterTypeList = user.getSmMasterTypeList();
        // A missing or empty service list shows the placeholder content view instead of the list.
        if (smMasterTypeList == null || smMasterTypeList.isEmpty()) {
            holder.getView(R.id.item_master_service_content).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.item_master_service_content).setVisibility(View.GONE);
            final MasterServiceAdapter serviceAdapter = new MasterServiceAdapter((BaseActivity) getActivity());
            serviceAdapter.unShowFooterView();
            serviceAdapter.addDataList(smMasterTypeList);

            /**
             * 点击服务回调
             */
            serviceAdapter.setItemClickListener(new BaseRVAdapter.OnRvItemClickListener() {


                @Override
                public void onClick(RecyclerView.ViewHolder holder, int position) {
                    // Login users with appraiseType 1 get a toast and cannot open a chat.
                    // Otherwise, a user with an open chat (getIschat() == 1) gets a toast.
                    // Everyone else opens the chat for the service tapped.
                    if (getLoginUser() != null && getLoginUser().getAppraiseType() == 1) {
                        Toast.makeText(getContext(), "您是大师，不能与大师约聊", Toast.LENGTH_SHORT).show();
                    } else {
                        if (user.getIschat() == 1) {
                            Toast.makeText(getContext(), "您当前跟 " + user.getUserName() + " 大师有未完成的约聊", Toast.LENGTH_SHORT).show();
                        } else {
                            Qince.openMasterChatActivity(getContext(), user, serviceAdapter.getData().get(position));
                        }
                    }
                }
            });
            serviceRecyclerView.setAdapter(serviceAdapter);
            serviceRecyclerView.setHasFixedSize(true);
            serviceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Nested scrolling is switched off so the whole page scrolls as one inside the
            // NestedScrollView.
            serviceRecyclerView.setNestedScrollingEnabled(false);
        }

        /**
         * 评价列表
         */
        RecyclerView commentRecyclerView = (RecyclerView) holder.getView(R.id.master_info_qince_comment_rv);
        List<MasterAppraisedJson> masterappraiseList = user.getMasterappraiseList();

        // With no appraisals, both the section title and the list are hidden.
        if (masterappraiseList == null || masterappraiseList.isEmpty()) {
            holder.getView(R.id.item_master_title_comment_layout).setVisibility(View.GONE);
            commentRecyclerView.setVisibility(View.GONE);
        } else {

            holder.getView(R.id.item_master_title_comment_layout).setVisibility(View.VISIBLE);
            commentRecyclerView.setVisibility(View.VISIBLE);
            MasterAppraisedAdapter appraisedAdapter = new MasterAppraisedAdapter((BaseActivity) getActivity(), user);
            appraisedAdapter.unShowFooterView();
            appraisedAdapter.addDataList(masterappraiseList);
            commentRecyclerView.setAdapter(appraisedAdapter);
            commentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            commentRecyclerView.setHasFixedSize(true);
            commentRecyclerView.setNestedScrollingEnabled(false);
        }


    }

    /**
     * Text up to 70 characters is shown whole. Longer text shows its first 70 characters plus "...
     * " and a blue "显示全部" link. The same span object toggles between the expanded text with a "收起"
     * link and the cut text.
     */
    private void setExpandableText(final TextView textView, final String text) {

        if (text.length() > 70) {
            textView.setText(new SpannableString(text.substring(0, 70) + "...  "));
            SpannableString spannableString = new SpannableString("显示全部");
            spannableString.setSpan((new ClickableSpan() {
                // Per-span state. Each call to setExpandableText creates its own span, so each
                // text view keeps its own expanded flag.
                private boolean expanded;

                public void onClick(View widget) {
                    if (!this.expanded) {
                        textView.setText(new SpannableString(text));
                        SpannableString expandSS = new SpannableString("  收起");
                        // Flag 18 is Spanned.SPAN_INCLUSIVE_INCLUSIVE. The span is reattached on
                        // each toggle because setText replaces the text that carried it.
                        expandSS.setSpan(this, 0, expandSS.length(), 18);
                        textView.append(expandSS);
                        this.expanded = true;
                    } else {
                        textView.setText(new SpannableString(text.substring(0, 70) + "...  "));
                        SpannableString spannableString = new SpannableString("显示全部");
                        spannableString.setSpan(this, 0, spannableString.length(), 18);
                        textView.append(spannableString);
                        this.expanded = false;
                    }

                    // Asks for a new layout, since the line count changes when the text expands or
                    // collapses.
                    textView.requestLayout();
                }

                // Link style: 14sp, blue, with no underline.
                public void updateDrawState(TextPaint ds) {
                    ds.setTextSize(DensityUtil.sp2px(MasterInfoFragment.this.getContext(), 14.0F));
                    ds.setColor(Color.BLUE);
                    ds.setUnderlineText(false);
                }
            }), 0, spannableString.length(), 18);
            textView.append(spannableString);
            // LinkMovementMethod is what makes the ClickableSpan respond to taps at all.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView.setText(text);
        }
    }

    /**
     * One handler serves every clickable view on the page and routes by view id.
     */
    @Override
    public void onClick(View view) {
        final UserSystem loginUser = getLoginUser();
        // Every click goes to the login screen until someone is logged in, including the
        // reply-list links.
        if (loginUser == null) {
            ActivityRoute.goToLoginActivity(getContext());
        } else {
            switch (view.getId()) {
                case R.id.item_master_text_edit:

                    startActivity(new Intent(getContext(), InitIntrodictionActivity.class));
                    break;
                case R.id.item_master_follow_btn:
                    // Chooses unfollow or follow from the user's current gxWme, which the
                    // callbacks below update on success.
                    int gxWme = user.getGxWme();
                    if (gxWme == 1 || gxWme == 3) {
                        // The button is made unclickable while the request runs, blocking
                        // duplicate requests. onComplete makes it clickable again.
                        followButton.setClickable(false);
                        NetManagers.getPostModelImpl().delFriend(loginUser.getUserId(), user.getUserId(), new ResultUICallback(this) {
                            @Override
                            public void onNext(Object value) {
                                handleFollowResult((String) value);
                            }

                            public void handleFollowResult(String result) {
                                // Success means the response string is exactly "1". Any other
                                // result is passed to onError as a ReturnJsonCodeException.
                                if (StringUtils.hasDatas(result) && "1".equals(result)) {
                                    // Sets gxWme to 0 and lowers the fan count by one, so the next
                                    // tap follows again. For example, 10 fans becomes 10 - 1 = 9.
                                    user.setGxWme(0);
                                    user.setFssl(user.getFssl() - 1);
                                    followButton.setText("关注+");
                                    followCountTextView.setText("粉丝数：" + user.getFssl());
                                } else {
                                    onError(new ReturnJsonCodeException("操作失败"));
                                }
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                followButton.setClickable(true);
                            }


                        });
                    } else {
                        // The clicked view has this same id, so it is followButton, and onComplete
                        // re-enables it.
                        view.setClickable(false);
                        NetManagers.getPostModelImpl().makeFriend(loginUser.getUserId(), user.getUserId(), new ResultUICallback(this) {
                            @Override
                            public void onNext(Object value) {
                                handleFollowResult((String) value);
                            }

                            public void handleFollowResult(String result) {
                                if (StringUtils.hasDatas(result) && "1".equals(result)) {
                                    // Sets gxWme to 1 and raises the fan count by one. For
                                    // example, 10 fans becomes 11, and the next tap unfollows.
                                    user.setGxWme(1);
                                    user.setFssl(user.getFssl() + 1);
                                    followButton.setText("已关注");
                                    followCountTextView.setText("粉丝数：" + user.getFssl());
                                } else {
                                    onError(new ReturnJsonCodeException("操作失败"));
                                }
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                followButton.setClickable(true);
                            }
                        });
                    }
                    break;
                case R.id.item_master_head_large_btn:
                    //选择或拍摄图片
                    showPhotoDialog();
                    break;
                // Both reply links open MyReplyActivity with the shown user. currIndex 0 selects
                // question replies and 1 selects information replies.
                case R.id.master_ask_replycount_tv: {
                    Intent intent = new Intent(getContext(), MyReplyActivity.class);
                    intent.putExtra("UserSystem", user);
                    intent.putExtra("currIndex", 0);
                    startActivity(intent);
                    break;
                }
                case R.id.master_zixun_replycount_tv: {
                    Intent intent = new Intent(getContext(), MyReplyActivity.class);
                    intent.putExtra("UserSystem", user);
                    intent.putExtra("currIndex", 1);
                    startActivity(intent);
                    break;
                }
                case R.id.master_ask_count_tv: {
                    Intent intent = new Intent(getContext(), UserQuesActivity.class);
                    intent.putExtra("UserSystem", user);
                    startActivity(intent);
                    break;
                }
            }
        }
    }

    /**
     * Rebinds the page with the given user before anything is sent. The server round trip then
     * ends with a toast and a reload through UserInfoActivity.
     */
    private void uploadUserInfo(UserSystem user1) {
        setUser(user1);
        // perfectInfo, password and telephone are all altered on the same object that was just
        // bound, right before posting.
        user1.setPerfectInfo(0);
        user1.setPassword(null);
        String telephone = user1.getTelephone();
        // The telephone is held in a local and cleared on the object before it is posted.
        user1.setTelephone(null);
        NetManagers.getPostModelImpl().postUserSaveToServer(user1, new ResultUICallback() {
            @Override
            public void onNext(Object value) {
                ReturnJson returnJson = (ReturnJson) value;
                onSaveResult(returnJson);
            }

            public void onSaveResult(ReturnJson returnJson) {
                Toast.makeText(getContext(), returnJson.getContent(), Toast.LENGTH_SHORT).show();

                if (getActivity() instanceof UserInfoActivity) {
                    ((UserInfoActivity) getActivity()).loadUserInfo();
                }
            }

            @Override
            public void onComplete() {
                // Closes the progress dialog opened in onGetPhoto, if one exists.
                super.onComplete();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        // The telephone is put back once postUserSaveToServer returns.
        user1.setTelephone(telephone);
    }

    /**
     * The title says "修改图片" when the login user already has photos and "添加图片" otherwise.
     * getLoginUser() must not be null here, which the login check in onClick guarantees on this
     * path.
     */
    public void showPhotoDialog() {
        String title = "添加图片";
        if (!TextUtils.isEmpty(getLoginUser().getPhotos())) {
            title = "修改图片";
        }
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setItems(new String[]{"选择本地照片", "拍照"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Both choices crop to a 5:3 width-to-height ratio using the library's own
                        // cropper. Item 0 picks a local image and item 1 takes a photo.
                        CropOptions options = new CropOptions.Builder().setAspectY(3).setAspectX(5).setWithOwnCrop(true).create();
                        switch (i) {
                            case 0:
                                GetPhotoUtil.pickImageAndCrop(getActivity(), getTakePhoto(), options);
                                break;
                            case 1:
                                GetPhotoUtil.takePhotoAndCrop(getActivity(), getTakePhoto(), options);
                                break;
                        }
                    }
                }).show();
    }

    /**
     * The percentage string becomes a five-star rating. For example, "87.5%" gives 87.5 / 100 * 5
     * = 4.375 stars.
     */
    private void showGoodOdds(UserSystem masterInfo, TextView tv_oddNumber, RatingBar rbOdds) {
        String goodOdds = masterInfo.getGoodOdds();
        if (!TextUtils.isEmpty(goodOdds)) {
            // "100.0%" is shortened to "100%" for display. An empty value becomes "0%".
            if (goodOdds.equals("100.0%")) {
                goodOdds = "100%";
            }
        } else {
            goodOdds = "0%";
        }

        String percentValue = goodOdds.replace("%", "");
        double rate = 0;
        try {
            // A value that is not numeric throws NumberFormatException, which is ignored, so the
            // rating stays at 0 while the raw text is still shown.
            rate = Float.valueOf(percentValue) / 100 * 5;
        } catch (NumberFormatException e) {
        }

        if (rbOdds != null) {
            rbOdds.setRating((float) rate);
        }

        if (tv_oddNumber != null) {
            tv_oddNumber.setText(goodOdds);
        }

    }

    /**
     * Two or more URLs turn on page dots, a centered indicator and auto-turning every 5000 ms. A
     * single URL hides the dots and turns looping off. A null or empty array hides the banner.
     */
    private void setupBanner(ConvenientBanner<String> banner, String[] photoNames) {
        if (photoNames == null || photoNames.length == 0) {
            banner.setVisibility(View.GONE);
        } else {
            banner.setVisibility(View.VISIBLE);
            List<String> urls = Arrays.asList(photoNames);
            if (photoNames.length > 1) {
                banner.setPages(new CBViewHolderCreator() {
                    @Override
                    public BannerImageHolder createHolder() {
                        return new BannerImageHolder(MasterInfoFragment.this);
                    }
                }, urls).setPointViewVisible(true)
                        .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused}).startTurning(5000)
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            } else {
                banner.setPages(new CBViewHolderCreator() {
                    @Override
                    public Holder createHolder() {
                        return new BannerImageHolder(MasterInfoFragment.this);
                    }
                }, urls).setPointViewVisible(false).setCanLoop(false);
            }
        }
    }

    /**
     * The base take-photo fragment calls this after a pick or capture. Only the first path is
     * used.
     */
    @Override
    protected void onGetPhoto(List photoList) {
        if (!photoList.isEmpty()) {
            String imagePath = (String) photoList.get(0);
            // The progress dialog opens before the path check, and the upload callbacks close it.
            progressDialog = new SmProgressDialog.Builder(getContext()).show();
            if (!TextUtils.isEmpty(imagePath)) {
                NetManagers.getFileHttpManager().uploadArtwork(getContext(), imagePath,
                        "cli_a_" + Formater.formatAsTimeShort(new Date()) + new Random().nextInt(1000) + ".jpg",
                        getLoginUser(), new ApiCallback<String>((RxFragment) this) {
                            @Override
                            public void _onResponse(Call call, String response) throws IOException {
                                onUploadSuccess(call, (String) response);
                            }

                            public void onUploadSuccess(Call call, String response) throws IOException {

                                UserSystem userSystem = getLoginUser();
                                // The response URL replaces the whole '#'-separated photo list
                                // with a single photo before the profile is saved.
                                userSystem.setPhotos(HttpStringUtil.getHDImageRealUrl(response));

                                uploadUserInfo(userSystem);
                            }

                            @Override
                            public void _onFailure(Call call, Throwable e) {
                                // On failure the user gets a toast and the dialog is dismissed.
                                // The profile is neither saved nor rebound.
                                super._onFailure(call, e);
                                Toast.makeText(getContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
            }
        }
    }


    @Override
    public void onDestroy() {
        if (receiver != null) {
            // This matches the registration in onCreate. It runs before super.onDestroy while the
            // activity is still reachable.
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Delivers the "com.myinfo.fragment" broadcast to the page after a 500 ms delay, on the main
     * thread.
     */
    private class MyInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("com.myinfo.fragment".equals(intent.getAction())) {
                    // One's own page is rebound from the login user; another master's page is
                    // loaded again. The emitted value itself is ignored.
                    Observable.just(false).delay(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
                            new SimpleSubscriber() {
                                @Override
                                public void onNext(Object value) {
                                    refreshUserInfo((Boolean) value);
                                }


                                public void refreshUserInfo(Boolean aBoolean) {
                                    // Rebinding from the login user assumes it already holds the
                                    // latest own-profile data. Other pages need the host activity
                                    // to load them again.
                                    if (getLoginUser() != null && getLoginUser().getUserId() == masterId) {
                                        bindUserInfo(getLoginUser());
                                    } else if (getActivity() instanceof UserInfoActivity) {
                                        ((UserInfoActivity) getActivity()).loadUserInfo();
                                    }
                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * Banner page holder. It creates one ImageView in createView and fills it in UpdateUI, so
     * createView must run first.
     */
    private class BannerImageHolder implements Holder<String> {

        private ImageView imageView;

        /**
         * Passed to ImageLoader, which ties each image load to this fragment.
         */
        private Fragment fragment;

        public BannerImageHolder(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // Each page's string is resolved to its HD URL. When the result is empty, no load is
            // started.
            String imageRealUrl = HttpStringUtil.getHDImageRealUrl(data);
            if (!TextUtils.isEmpty(imageRealUrl)) {
                ImageLoader.getInstance().load(fragment, imageRealUrl, imageView, R.drawable.icon_default_horizontal);
            }
        }
    }

}
