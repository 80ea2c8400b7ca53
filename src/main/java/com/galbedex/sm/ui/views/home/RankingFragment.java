/*
 * Builds a ranking screen with a collapsing header, two ranking tabs in a pager and a comment
 * board above them. initViewsAndEvents sizes the header to the status bar, wires the views and
 * buttons, creates the tabs and requests the board's lines. A successful reply fills a recycler
 * sized to four lines and starts a two-second timer that scrolls it one line per tick.
 * onVisibilityChanged animates the board between one line and four, guarded by the expanded and
 * animating flags. refresh forwards to the tab that is showing, and the scroll timer's
 * subscription is disposed in onDestroy.
 */
package com.galbedex.sm.ui.views.home;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.net.impl.MasterAppraiseRequester;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.widget.simplelistener.SimpleAnimatorListener;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.FragmentTabAdapter;
import com.galbedex.sm.ui.adapter.SingleTextAdapter;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class RankingFragment extends BaseFragment implements View.OnClickListener,Refreshable {
    private LinearLayout commentLayout;
    private TextView commentTip;
    private RecyclerView commentRecycler;
    /**
     * Board lines parsed from the reply; the same array backs the adapter's items.
     */
    private String[] rankTitles;
    private SingleTextAdapter commentAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Subscription of the running auto-scroll timer; it is replaced each time scrolling is
     * scheduled.
     */
    private Disposable disposable;
    private AppBarLayout appBarLayout;
    /**
     * Whether the board is at its four-line height. It starts true because a loaded board is sized
     * to four lines.
     */
    private boolean expanded = true;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FragmentTabAdapter pagerAdapter;
    private Button applyButton;
    private UserSystem userSystem;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_ranking;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        setupToolbarHeight(view);
        userSystem = UserSessionManager.getInstance().getUserSystem();
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar_layout);
        commentLayout = (LinearLayout) view.findViewById(R.id.ranking_comment_layout);
        commentTip = (TextView) view.findViewById(R.id.ranking_comment_tip);
        commentRecycler = (RecyclerView) view.findViewById(R.id.rank_comment_rv);
        commentAdapter = new SingleTextAdapter(getContext());
        layoutManager = new LinearLayoutManager(getContext());
        commentRecycler.setLayoutManager(layoutManager);
        commentRecycler.setAdapter(commentAdapter);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) view.findViewById(R.id.rank_tab_layout);
        applyButton = (Button) view.findViewById(R.id.btn_applying_for_certificate);
        // Users whose appraise type is 1 get neither the apply button nor a click handler for it.
        if (userSystem != null && userSystem.getAppraiseType() == 1) {
            applyButton.setVisibility(View.GONE);
        } else {
            applyButton.setVisibility(View.VISIBLE);
            applyButton.setOnClickListener(this);
        }
        view.findViewById(R.id.toolbar_right_ib).setOnClickListener(this);
        // Tabs are built only after userSystem and appBarLayout are assigned above, since each tab
        // receives both.
        setupTabs();
        loadComments();
    }

    /**
     * From API 19 on, the toolbar spacer takes the status-bar height; below that it is zero. The
     * collapsing layout is made as tall as the header layout plus that spacer, so a 200 px header
     * and a 24 px status bar give 224 px.
     */
    private void setupToolbarHeight(View view) {
        View toolbar = view.findViewById(R.id.toolbar);
        ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
        if (Build.VERSION.SDK_INT < 19) {
            lp.height = 0;
        } else {
            lp.height = DensityUtil.getStatusBarHeight(getContext());
        }
        toolbar.setLayoutParams(lp);

        CollapsingToolbarLayout mCollapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.main_rank_toolbar_layout);
        ViewGroup.LayoutParams lp2 = mCollapsingToolbarLayout.getLayoutParams();

        RelativeLayout tridentLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
        ViewGroup.LayoutParams lp3 = tridentLayout.getLayoutParams();
        lp2.height = lp3.height + lp.height;
        mCollapsingToolbarLayout.setLayoutParams(lp2);
    }

    /**
     * Requests the board lines. Any reply other than empty, "0" or "1" is read as a bracketed
     * comma list, so "[a,b,c]" loses its first and last characters and splits into three lines.
     */
    private void loadComments() {
        new MasterAppraiseRequester()
                .fetchSecondary(getContext(), new ApiCallback<String>((com.galbedex.base.views.impl.IBaseViewImpl) this) {
                    @Override
                    public void _onResponse(okhttp3.Call call, String response) throws IOException {
                        handleResponse(call, (String) response);
                    }

                    public void handleResponse(okhttp3.Call call, String rca_secondary) throws IOException {
                        if (rca_secondary.length() > 0 && !rca_secondary.equals("0") && !rca_secondary.equals("1")) {
                            // strip the surrounding brackets of the list
                            rca_secondary = rca_secondary.substring(1, rca_secondary.length() - 1);
                            rankTitles = rca_secondary.split(",");
                            if (rankTitles.length > 0) {
                                commentLayout.setVisibility(View.VISIBLE);
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < rankTitles.length; i++) {
                                    sb.append(rankTitles[i].replace("#", "#"));
                                    if (i != rankTitles.length - 1) {
                                        sb.append("\n");
                                    }
                                }
                            }
                            commentAdapter.setItems(Arrays.asList(rankTitles));
                            // Posting waits until the recycler has been laid out, so the adapter's
                            // line height is known when the recycler is fixed at four lines and
                            // the timer starts.
                            commentRecycler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ViewGroup.LayoutParams lp = commentRecycler.getLayoutParams();
                                    lp.height = commentAdapter.getLineHeight() * 4;
                                    commentRecycler.setLayoutParams(lp);
                                    commentRecycler.requestLayout();

                                    scheduleAutoScroll();
                                }
                            });
                        }

                        // Only an empty reply hides the board here; a reply of "0" or "1" leaves
                        // it as it was.
                        if (rca_secondary.length() <= 0) {
                            commentLayout.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void _onFailure(okhttp3.Call call, Throwable throwable) {
                        // A failed request hides the board after the base class has handled the
                        // failure.
                        super._onFailure(call, throwable);
                        commentLayout.setVisibility(View.GONE);
                    }
                }.unShowDefaultMessage());
    }

    /**
     * Disposes any previous timer so only one scroll loop runs. The new one ticks at once and then
     * every two seconds. Interval emits off the main thread, so each tick is posted to the
     * recycler before it scrolls.
     */
    private void scheduleAutoScroll() {
        if (disposable != null) {
            disposable.dispose();
        }
        Observable.interval(0L, 2L, TimeUnit.SECONDS)
                .subscribe(new SimpleSubscriber() {
                    @Override
                    public void onNext(final Object o) {
                        commentRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                autoScrollStep((Long) o);
                            }
                        });
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is kept so the next schedule, or onDestroy, can stop
                        // this timer.
                        disposable = d;
                    }


                    // Scrolls one line minus a pixel, then aligns the first visible item. If its
                    // top sits between 0 and -10 px it scrolls back by that amount, so -3 scrolls
                    // up 3 px. Otherwise it scrolls by the item's height plus its top, so a 40 px
                    // item at -30 scrolls 10 px and brings the next item to the top. Nothing is
                    // aligned when no item view is found.
                    public void autoScrollStep(Long tick) {
                        int lineHeight = commentAdapter.getLineHeight() - 1;
                        commentRecycler.smoothScrollBy(0, lineHeight);
                        int position = layoutManager.findFirstVisibleItemPosition();
                        View firstChild = layoutManager.findViewByPosition(position);
                        if (firstChild == null) {
                            return;
                        }
                        int distance = (int) firstChild.getY();
                        if (distance < 0 && distance > -10) {
                            commentRecycler.smoothScrollBy(0, distance);
                        } else {
                            commentRecycler.smoothScrollBy(0, firstChild.getMeasuredHeight() + distance);
                        }

                    }
                });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_applying_for_certificate == id) {
            // The button is disabled while the route starts the apply screen and is enabled again
            // straight after.
            applyButton.setEnabled(false);
            ActivityRoute.startActivity(getActivity(), BaseConfig.ActivityRouterConfig.APPLY_TO_MASTER_ACTIVITY, 0);
            applyButton.setEnabled(true);
        } else if (R.id.toolbar_right_ib == id) {
            ActivityRoute.startActivity(getContext(), BaseConfig.ActivityRouterConfig.ACTIVITY_SEARCH, 0);
        }
    }

    private void setupTabs() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        // The first tab receives argument 1 and the second argument 0; the titles below follow the
        // same order.
        fragments.add(RankingFragment2.newInstance(1,userSystem,appBarLayout));
        fragments.add(RankingFragment2.newInstance(0,userSystem,appBarLayout));
        ArrayList<String> titles = new ArrayList<>();
        titles.add("收入周榜");
        titles.add("收入总榜");
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onDestroy() {
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Acts only once comments are loaded. A change is ignored while an animation runs or when the
     * board is already in the requested state, and the flag flips before the animation starts.
     */
    public void onVisibilityChanged(boolean visible) {
        if (commentAdapter.getItemCount() > 0) {
            if (visible && !expanded && !animating) {
                expanded = true;
                expandCommentBoard();
            } else if (!visible && expanded && !animating) {
                expanded = false;
                collapseCommentBoard();
            }
        }
    }

    /**
     * Set by the animators' start and end callbacks and read by onVisibilityChanged to skip
     * overlapping toggles.
     */
    private boolean animating;

    /**
     * Shrinks the board layout from the recycler's measured height to one line and blanks the tip.
     * Each animation frame writes the current value into the layout params.
     */
    private void collapseCommentBoard() {
        int recyclerHeight = commentRecycler.getMeasuredHeight();
        int lineHeight = commentAdapter.getLineHeight();
        commentTip.setText(" ");
        ValueAnimator animator = ValueAnimator.ofInt(recyclerHeight, lineHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = commentLayout.getLayoutParams();
                lp.height = value;
                commentLayout.setLayoutParams(lp);
                commentLayout.requestLayout();
            }
        });
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        animator.start();
    }

    /**
     * Grows the board layout from one line to four, the height the recycler was given on load, and
     * restores the tip title.
     */
    private void expandCommentBoard() {
        int lineHeight = commentAdapter.getLineHeight();
        commentTip.setText("评论板");
        ValueAnimator animator = ValueAnimator.ofInt(lineHeight, lineHeight * 4);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = commentLayout.getLayoutParams();
                lp.height = value;
                commentLayout.setLayoutParams(lp);
                commentLayout.requestLayout();
            }
        });
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        animator.start();
    }

    @Override
    public void onLoadDataCompleted() {
        // The comment board's request has ended: the loading cover over the tab goes.
        if (getLoadingViewManager() != null) {
            getLoadingViewManager().dismiss();
        }
    }

    /**
     * Asks the pager adapter for the fragment at the current item and forwards the refresh only if
     * it implements Refreshable. Nothing happens before the adapter and the pager exist.
     */
    @Override
    public void refresh() {
        if (pagerAdapter != null) {
            if (viewPager != null) {
                Object fragment = pagerAdapter.instantiateItem(viewPager,viewPager.getCurrentItem());
                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).refresh();
                }
            }
        }
    }
}
