/*
 * Shows two draft lists in a two-page ViewPager whose tabs are the two radio buttons, plus an edit
 * mode that slides a delete button in and out. The adapter records each page fragment in fragments
 * by pager position. Click handlers reach the visible page through viewPager.getCurrentItem() and
 * cast it to LoadingView. Tab clicks move the pager, and swipes check the matching radio button,
 * which runs the same tab listener, so a tab change from either path ends any active edit mode on
 * both pages. The delete button's visibility changes only through animateButtonVisibility, which
 * sets it at the start or end of the animation.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.base.BaseListFragment;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

//草稿箱
public class MyNewDraftBoxActivity extends BaseActivity {
    ImageButton backButton;
    RadioButton replyRadio;
    RadioButton askRadio;
    RadioGroup draftRadioGroup;
    ViewPager viewPager;
    TextView settingView;
    ImageButton deleteButton;

    private boolean isEditing;//是否处于编辑状态
    /**
     * Stays null until the adapter is first asked for a page; afterwards index i holds the
     * fragment shown at pager position i.
     */
    private List<Fragment> fragments;
    private boolean isReplyFirst;//是否待回复的在第一个

    @Override
    public int getLayoutId() {
        return R.layout.activity_draftbox;
    }

    @Override
    protected void initViewsAndEvents() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        replyRadio = (RadioButton) findViewById(R.id.rb_reply);
        askRadio = (RadioButton) findViewById(R.id.rb_ask);
        draftRadioGroup = (RadioGroup) findViewById(R.id.rg_draft);
        viewPager = (ViewPager) findViewById(R.id.draft_viewpager);
        settingView = (TextView) findViewById(R.id.tv_setting);
        deleteButton = (ImageButton) findViewById(R.id.delete_btn);
        //根据用户的评价类型切换标签顺序
        if (getLoginUser() != null && getLoginUser().getAppraiseType() == 1) {
            // Only set here; otherwise it keeps its default false, and the adapter reads it to put
            // the question list on page 0.
            isReplyFirst = true;
            // Whatever the type, rb_reply stays the first tab and page 0, so its label names the
            // list the adapter builds for page 0: with type 1 that is the reply list, labelled
            // 待回复.
            replyRadio.setText("待回复");
            askRadio.setText("待提问");
        } else {
            askRadio.setText("待回复");
            replyRadio.setText("待提问");
        }
        // Hidden until edit mode starts; the slide-in animation makes it visible again.
        deleteButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        settingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles edit mode: the label switches between the edit and finish strings, and
                // the delete button slides in on entry and out on exit.
                if (isEditing) {
                    isEditing = false;
                    settingView.setText(R.string.str_edit_enable);
                    animateButtonVisibility(deleteButton, R.anim.slide_out_to_bottom, View.GONE);
                } else {
                    isEditing = true;
                    settingView.setText(R.string.str_edit_finish);
                    animateButtonVisibility(deleteButton, R.anim.slide_in_from_bottom, View.VISIBLE);
                }

                // Only the page currently shown is told the new state; the other page is reset
                // when the tab changes instead.
                LoadingView fragment = (LoadingView) fragments.get(viewPager.getCurrentItem());
                fragment.setLoading(isEditing);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete acts only on the visible page, through the same LoadingView cast used by
                // the edit toggle.
                LoadingView fragment = (LoadingView) fragments.get(viewPager.getCurrentItem());
                fragment.showLoading();

            }
        });

        draftRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // rb_ask maps to page 1, and any other checked id, in practice rb_reply, maps to
                // page 0. When onPageSelected checked the button, the pager is already on that
                // page, so this call leaves it there.
                if (checkedId == R.id.rb_ask) {
                    viewPager.setCurrentItem(1);
                } else {
                    viewPager.setCurrentItem(0);
                }
                // The page left behind may still be in edit mode, so leaving edit mode on a tab
                // change resets both pages, not just the visible one. exitEditMode then restores
                // the label and hides the delete button.
                if (isEditing) {
                    isEditing = false;
                    for (Fragment fragment : fragments) {
                        LoadingView loading = (LoadingView) fragment;
                        loading.setLoading(isEditing);
                    }
                    exitEditMode();
                }

            }
        });

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int arg0) {
                // Pages are appended in the order getItem is called; instantiateItem then puts
                // each page at its position, which fragments.get(viewPager.getCurrentItem()) relies on.
                if (fragments == null) {
                    fragments = new ArrayList<Fragment>();
                }
                BaseListFragment fragment;
                // Page order mirrors the tab labels set above: with isReplyFirst page 0 is the
                // reply list, otherwise page 0 is the question list and page 1 the reply list.
                if (isReplyFirst) {
                    if (arg0 == 0) {
                        fragment = new DraftReplyListFragment();
                    } else {
                        fragment = new DraftQuestionListFragment();
                    }

                } else {
                    if (arg0 == 0) {
                        fragment = new DraftQuestionListFragment();
                    } else {
                        fragment = new DraftReplyListFragment();
                    }
                }
                fragments.add(fragment);
                return fragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (fragments == null) {
                    fragments = new ArrayList<Fragment>();
                }
                // super.instantiateItem can return a fragment the FragmentManager kept without
                // calling getItem, so recording it here keeps fragments aligned with what is
                // shown. Example: for position 1 with an empty list, two nulls are appended and
                // slot 1 is set, leaving slot 0 null until page 0 is instantiated.
                while (fragments.size() <= position) {
                    fragments.add(null);
                }
                fragments.set(position, fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                // Two pages, one for each radio button.
                return 2;
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the tabs in step with swipes; checking a button that was not already
                // checked fires the group listener above, which ends edit mode.
                if (position == 0) {
                    replyRadio.setChecked(true);
                } else {
                    askRadio.setChecked(true);
                }
            }
        });

    }

    /**
     * Resets only the visuals of edit mode; callers must clear isEditing and update the fragments
     * themselves, as the tab listener does.
     */
    public void exitEditMode() {
        animateButtonVisibility(deleteButton, R.anim.slide_out_to_bottom, View.GONE);
        settingView.setText(R.string.str_edit_enable);
    }

    /**
     * Plays animationId on view and applies visibility at one end of it: VISIBLE is set when the
     * animation starts so the slide-in is seen, and GONE when it ends so the slide-out plays
     * before the view disappears. Any other visibility value is never applied.
     */
    private void animateButtonVisibility(final View view, int animationId, final int visibility) {
        Animation animation = AnimationUtils.loadAnimation(MyNewDraftBoxActivity.this, animationId);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (visibility == View.VISIBLE) {
                    view.setVisibility(visibility);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (visibility == View.GONE) {
                    view.setVisibility(visibility);
                }

            }
        });
    }

}
