/*
 * Runs a three-step ask flow in a pager whose swiping is turned off: first step, question details,
 * then success. A dot-and-line indicator shows the current step. A draft passed as
 * "SmAskQuestionJson" supplies both the question and its type, rebuilt from JSON stored in the
 * draft; otherwise a new question starts with the type from ASK_TYPE_EXTRA. The step fragments
 * read the shared state through getAskType and getAskQuestion and move between steps with
 * selectTab. Back on the first step may save the question as a draft.
 */
package com.galbedex.sm.ui.views.ques;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.dao.DaoManager;
import com.galbedex.base.dao.entity.MainAskTypeJson;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.util.Formater;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.NoScrollViewPager;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.sm.R;

/**
 * 提问页面
 */
public class QuesAskActivity extends BaseActivity implements View.OnClickListener {
	public static final String ASK_TYPE_EXTRA = "ask_type";
	ImageView                 masterLine;
	ImageView                 point1;
	ImageView                 point2;
	ImageView                 point3;
	NoScrollViewPager         viewPager;
	private MainAskTypeJson   askType;
	/**
	 * Replaced in both branches of initViewsAndEvents.
	 */
	private SmAskQuestionJson askQuestion = new SmAskQuestionJson();

	@Override public int getLayoutId() {
		return R.layout.activity_ques_ask;
	}

	@Override protected void initViewsAndEvents() {
		masterLine = (ImageView) findViewById(R.id.master_line);
		point1 = (ImageView) findViewById(R.id.master_point1);
		point2 = (ImageView) findViewById(R.id.master_point2);
		point3 = (ImageView) findViewById(R.id.master_point3);
		viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
		Intent intent = getIntent();
		if(intent.hasExtra("SmAskQuestionJson")) {//草稿箱
			askQuestion= (SmAskQuestionJson) intent.getSerializableExtra("SmAskQuestionJson");
			askType= GsonSingleton.getInstance().fromJson(askQuestion.getSmAskTypeDescription(),MainAskTypeJson.class);
		}else{
			askQuestion=new SmAskQuestionJson();
			askType = (MainAskTypeJson) intent.getSerializableExtra(ASK_TYPE_EXTRA);
		}
		// Posted so point1 has a measured width; the line first reaches the middle of the first
		// point.
		point1.post(new Runnable() {
			@Override public void run() {
				if (masterLine != null) {
					ViewGroup.LayoutParams params = masterLine.getLayoutParams();
					params.width = point1.getWidth() / 2;
					masterLine.setLayoutParams(params);
				}
			}
		});
		////========== toolbar配置 ===========
		setToolBarTitle("我要提问");
		setToolBarRight("温馨提示", 0x0b, this);
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			// Returns null for positions past 2, but getCount keeps the pager to 0 through 2.
			@Override public Fragment getItem(int position) {
				Fragment fragment = null;
				if (position == 0) {
					fragment = new AskFirstStepFragment();
				} else if (position == 1) {
					fragment = new AskQuestionDetailFragment();
				} else if (position == 2) {
					fragment = new PostSuccessFragment();
				}
				return fragment;
			}

			@Override public int getCount() {
				return 3;
			}
		};
		viewPager.setAdapter(adapter);

		// Steps change only through selectTab, never by swiping.
		viewPager.setNoScroll(true);


	}

	public MainAskTypeJson getAskType() {
		return askType;
	}

	/**
	 * Stretches the progress line to the middle of the chosen point. With 100-pixel points the
	 * widths are 50, 150 and 250 for steps 0, 1 and 2, and step 2 uses point1's width for both
	 * earlier points. Earlier points show done, the current one active and later ones pending.
	 * Other indexes give a zero-width line and leave the icons unchanged.
	 */
	public void selectTab(final int index){
		point1.post(new Runnable() {
			@Override public void run() {
				int width=0;
				if(index==0){
					width=point1.getWidth()/2;
				}else if(index==1){
					width=point1.getWidth()+point2.getWidth()/2;
				}else if(index==2){
					width=point1.getWidth()*2+point3.getWidth()/2;
				}
				ViewGroup.LayoutParams params=masterLine.getLayoutParams();
				params.width=width;
				masterLine.setLayoutParams(params);
			}
		});
		viewPager.setCurrentItem(index);
		if(index==0){
			point1.setImageResource(R.drawable.icon_master_appling);
			point2.setImageResource(R.drawable.icon_master_nodo);
			point3.setImageResource(R.drawable.icon_master_nodo);
		}else if(index==1){
			point1.setImageResource(R.drawable.icon_wancheng_normal);
			point2.setImageResource(R.drawable.icon_master_appling);
			point3.setImageResource(R.drawable.icon_master_nodo);
		}else if(index==2){
			point1.setImageResource(R.drawable.icon_wancheng_normal);
			point2.setImageResource(R.drawable.icon_wancheng_normal);
			point3.setImageResource(R.drawable.icon_master_appling);
		}
	}

	public SmAskQuestionJson getAskQuestion() {
		return askQuestion;
	}

	/**
	 * Step 1 goes back to step 0 and step 2 leaves. On step 0, a question with a description, or
	 * one already marked as a draft (kind -1), is saved as a draft with the current time and its
	 * type as JSON. The screen then stays open until the dialog's button finishes it. If the save
	 * returns null, it returns without leaving; if saving throws, the normal back runs.
	 */
	@Override public void onBackPressed() {
		if(viewPager.getCurrentItem()==1){
			selectTab(0);
		}else if(viewPager.getCurrentItem()==2){
			super.onBackPressed();
		}else{
			if(askQuestion!=null&&(!TextUtils.isEmpty(askQuestion.getQueDes())|| askQuestion.getKind()==-1)){
				try {
					askQuestion.setKind(-1);
					askQuestion.setAskTime(Formater.returnTime(Formater.returnNowTime()));
					if(askType!=null){
						askQuestion.setSmAskTypeDescription(GsonSingleton.getInstance().toJson(askType));
					}
					// Keeps the returned object, so later saves use what the DAO gave back.
					SmAskQuestionJson temp=	DaoManager.getSmAskQuestionJsonDao(this).saveQuestionJson(getHelper().getSmAskQuestionJsonDao(),askQuestion);
					if(temp!=null){
						askQuestion=temp;
						BaseConfig.sendAskQuesChangeBroadcast(this);
						new SmDefaultDialog.Builder(this).setMessage(getString(R.string.cancel_ask_tips)).setPositiveButton("放弃", new SmDefaultDialog.OnClickListener() {
							@Override public void onClick(Dialog dialog, int which) {
								dialog.dismiss();
								finish();
							}
						}).show();
					}
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onBackPressed();
		}
	}

	/**
	 * btn_reply opens the reward tips dialog with only a dismiss button; ib_back follows the same
	 * draft-saving path as the system back key.
	 */
	@Override public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_reply:
				new SmDefaultDialog.Builder(this).setMessage(getString(R.string.offer_reward_warm_prompt)).showPositiveButton(false)
						.setNegativeButton("知道了", null)
					.show();
				break;
			case R.id.ib_back:
				onBackPressed();
				break;
		}
	}
}
