/*
 * Collects birth data and other answers for one free test, sends them to the server and opens the
 * result screen with the reply. initViewsAndEvents resolves the SmTestType from the intent.
 * setupInputForm then inflates one of three forms chosen by the test id, and bindHeader fills the
 * banner and texts. Clicks on the date fields open a DateTimeDialog whose dismiss listener writes
 * the picked values into the edits and birth fields. The OK button runs validateInput, which fills
 * defaults and gathers the rest, before submitTest builds the request map. The birth fields,
 * isLunar and the zodiac names are the state these steps share.
 */
package com.galbedex.sm.ui.views.test;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.SmPayTestResult;
import com.galbedex.base.dao.entity.SmTestType;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.util.chinesealmanac.CalendarUtil;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.DateTimeDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.sm.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

public class CommentFreeTestInputActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent key used both for a serialized SmTestType and, through the router, for its JSON text;
	 * the result screen also receives its HTML content under this same "data" key.
	 */
	public static final String            EXTRA_DATA          = "data";
	@InjectParam(key = EXTRA_DATA) String dataJson;
	TextView titleView;
	ImageView bannerView;//顶部图片
	TextView                          descriptionView;//顶部简介文字
	Button                            okButton;
	ImageButton backButton;//返回
	FrameLayout contentLayout;//输出框父布局

	private SmTestType testType;
	/**
	 * Starts true, so the default forms open the picker in lunar mode. Types 30 and 31 set it
	 * false, and after that the lunar radio, validateInput and the picker's dismiss listener keep
	 * it in step.
	 */
	private boolean    isLunar = true;//是否农历  true 默认农历

	/* * 姓名、网名输入框*/
	EditText nameEdit;
	EditText wordEdit;

	/**
	 * 性别选择器
	 */
	RadioButton maleRadio;
	RadioButton femaleRadio;
	/**
	 * 农历阳历选择器
	 */
	RadioButton lunarRadio;
	RadioButton calendarRadio;
	/**
	 * 出生年月日时分的 ET
	 */
	EditText    yearEdit;
	EditText    monthEdit;
	EditText    dayEdit;
	EditText    timeEdit;

	/**
	 * 时间选择器
	 */
	private DateTimeDialog dateDialog;

	/**
	 * Zero means not yet picked, and validateInput then falls back to the numbers shown as hints
	 * in the year, month and day edits. Hour and minute have no such fallback and are sent as 0
	 * when no time was picked.
	 */
	private int       birthYear;
	private int       birthMonth;
	private int       birthDay;
	private int       birthHour;
	private int       birthMinute;
	/* * 测试类型为30、31时，用户选择的生肖*/
	String[] zodiacNames;
	String maleZodiac;
	String femaleZodiac;
	/* * 用户输入的数据*/
	private String personName;//姓名
	private String inputWord;//网名
	private int sex;
	private String extraText;

	@Override
	public int getLayoutId() {
		return R.layout.activity_test_input;
	}

	@Override protected void initViewsAndEvents() {
		// Must run before the SmTestType lookup below, because the JSON fallback parses the
		// dataJson that this injection fills from the "data" extra.
		Router.injectParams(this);

		titleView = (TextView)findViewById(R.id.tv_topbar_title);
		bannerView = (ImageView) findViewById(R.id.test_input_img);
		descriptionView = (TextView) findViewById(R.id.test_input_content);
		okButton = (Button) findViewById(R.id.test_input_ok_btn);
		backButton = (ImageButton) findViewById(R.id.toolbar_left_ib);
		contentLayout = (FrameLayout) findViewById(R.id.test_input_parent_layout);

		findViewById(R.id.toolbar_right_ib).setVisibility(View.GONE);

		// A serialized SmTestType under the key wins, and the same key's JSON string is parsed
		// only when it is absent. If both give null, setupInputForm never runs, so the OK and back
		// buttons get no listener.
		testType = (SmTestType) getIntent().getSerializableExtra(EXTRA_DATA);
		if (testType == null) {
			testType = GsonSingleton.getInstance().fromJson(dataJson, SmTestType.class);
		}
		if (testType == null) {
			Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
		} else {
			titleView.setText(testType.getSelfTestingName());

			// Hides the base class's loading view half a second later, posted on the back button's
			// message queue; the null check covers a screen with no loading manager.
			backButton.postDelayed(new Runnable() {
				@Override public void run() {
					if (getLoadingViewManager() != null) {
						getLoadingViewManager().dismiss();
					}
				}
			}, 500);


			setupInputForm(); //初始化输入表单
			bindHeader();
		}

	}


	/**
	 * 根据类型初始化输入表单
	 */
	private void setupInputForm() {

		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		// Default picker for the date fields; types 30 and 31 replace it below before any click
		// can show it.
		dateDialog = new DateTimeDialog.Builder(this).create();
		// Clears any earlier form so only one inflated layout sits in the container.
		contentLayout.removeAllViews();

		View contentView;
		int type = testType.getSmSelfTestingId();
		switch (type) {
			case 30:// 运势占卜测试 男生肖 + 女生肖
			case 31:
				// Replacement picker for the zodiac types: the builder switches off the time and
				// day wheels and the solar/lunar choice, and bounds the years to 2010 through
				// 2020.
				dateDialog = new DateTimeDialog.Builder(this).selecetFutureTime(true).showTimeWheelView(false)
						.showDayWheelView(false).showSolarOrLunar(false).setStarTime(2010).setEndTime(2020)
						.create();
				isLunar = false;//选择器默认展示公历，故选中的是公历

				// Inflated against contentLayout for its layout params but not attached, then
				// added explicitly. The spinners below are found through the activity, which works
				// only because the view is already in the hierarchy.
				contentView = getLayoutInflater().inflate(R.layout.include_free_test_input_type0, contentLayout, false);
				contentLayout.addView(contentView);

				AppCompatSpinner maleAnimalSpinner = (AppCompatSpinner) findViewById(R.id.test_input_animal_male);
				AppCompatSpinner femaleAnimalSpinner = (AppCompatSpinner) findViewById(R.id.test_input_animal_female);
				zodiacNames = getResources().getStringArray(R.array.zodiac_name);
				maleAnimalSpinner.setPrompt("男士生肖");
				ArrayAdapter<String> maleAnimalAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, Arrays.asList(zodiacNames));
				maleAnimalAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				maleAnimalSpinner.setAdapter(maleAnimalAdapter);
				maleAnimalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
						// maleZodiac stays null until the spinner reports a selection;
						// onNothingSelected falls back to the first name in the array.
						maleZodiac = zodiacNames[i];
					}

					@Override public void onNothingSelected(AdapterView<?> parent) {
						maleZodiac = zodiacNames[0];
					}
				});
				femaleAnimalSpinner.setPrompt("女士生肖");
				ArrayAdapter<String> femaleAnimalAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, Arrays.asList(zodiacNames));
				femaleAnimalAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
				femaleAnimalSpinner.setAdapter(femaleAnimalAdapter);
				femaleAnimalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
						femaleZodiac = zodiacNames[i];
					}

					@Override public void onNothingSelected(AdapterView<?> parent) {
						femaleZodiac = zodiacNames[0];
					}
				});
				// This layout wires only the year and month edits, so dayEdit and timeEdit stay
				// null for these types; validateInput and the dismiss listener check them before
				// use.
				yearEdit = (EditText) contentView.findViewById(R.id.test_input_year_et);
				yearEdit.setOnClickListener(this);
				monthEdit = (EditText) contentView.findViewById(R.id.test_input_month_et);
				monthEdit.setOnClickListener(this);
				break;

			case 32://起网名
				contentView = getLayoutInflater().inflate(R.layout.include_free_test_input_type1, contentLayout, false);
				contentLayout.addView(contentView);

				wordEdit = (EditText) contentView.findViewById(R.id.test_input_word_et);
				wordEdit.setOnClickListener(this);
				maleRadio = (RadioButton) contentView.findViewById(R.id.test_input_male_rb);
				femaleRadio = (RadioButton) contentView.findViewById(R.id.test_input_female_rb);
				nameEdit = (EditText) contentView.findViewById(R.id.test_input_name_et);
				lunarRadio = (RadioButton) contentView.findViewById(R.id.test_input_lunar_rb);
				calendarRadio = (RadioButton) contentView.findViewById(R.id.test_input_calendar_rb);
				yearEdit = (EditText) contentView.findViewById(R.id.test_input_year_et);
				yearEdit.setOnClickListener(this);
				monthEdit = (EditText) contentView.findViewById(R.id.test_input_month_et);
				monthEdit.setOnClickListener(this);
				dayEdit = (EditText) contentView.findViewById(R.id.test_input_day_et);
				dayEdit.setOnClickListener(this);
				timeEdit = (EditText) contentView.findViewById(R.id.test_input_time_et);
				timeEdit.setOnClickListener(this);
				// Keeps isLunar in step with the radio so the next picker opens in the matching
				// mode; validateInput reads the radio again before submitting.
				lunarRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						isLunar = isChecked;
					}
				});
				break;

			default: //默认的输入表单
				// Unlike the other two cases, this inflates against the activity's content view
				// for layout params, then adds the view to contentLayout.
				contentView = getLayoutInflater().inflate(R.layout.include_input_type1, (ViewGroup) getContentView(), false);
				contentLayout.addView(contentView);

				maleRadio = (RadioButton) contentView.findViewById(R.id.test_input_male_rb);
				femaleRadio = (RadioButton) contentView.findViewById(R.id.test_input_female_rb);
				nameEdit = (EditText) contentView.findViewById(R.id.test_input_name_et);
				lunarRadio = (RadioButton) contentView.findViewById(R.id.test_input_lunar_rb);
				calendarRadio = (RadioButton) contentView.findViewById(R.id.test_input_calendar_rb);
				yearEdit = (EditText) contentView.findViewById(R.id.test_input_year_et);
				yearEdit.setOnClickListener(this);
				monthEdit = (EditText) contentView.findViewById(R.id.test_input_month_et);
				monthEdit.setOnClickListener(this);
				dayEdit = (EditText) contentView.findViewById(R.id.test_input_day_et);
				dayEdit.setOnClickListener(this);
				timeEdit = (EditText) contentView.findViewById(R.id.test_input_time_et);
				timeEdit.setOnClickListener(this);
				lunarRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						isLunar = isChecked;
					}
				});
				break;
		}

	}


	/**
	 * 检查输入的内容是否合法
	 *
	 * @return true则合法
	 */
	private boolean validateInput() {
		// When no date was picked, the hint text must parse as an int or Integer.parseInt throws;
		// for example, a hint of "1990" gives birthYear 1990.
		if (birthYear == 0) {
			birthYear = Integer.parseInt(yearEdit.getHint().toString().trim());
		}
		if (birthMonth == 0) {
			birthMonth = Integer.parseInt(monthEdit.getHint().toString().trim());
		}

		// dayEdit is null for types 30 and 31, so birthDay stays 0 there; submitTest sends no day
		// for those types.
		if (birthDay == 0 && dayEdit != null) {
			birthDay = Integer.parseInt(String.valueOf(dayEdit.getHint().toString().trim()));
		}
		int testId = testType.getSmSelfTestingId();
		switch (testId) {
		case 30:
		case 31:
			break;
		case 32: // 专门处理起网名那个模块的输入

			// The male radio maps to sex 1 and anything else to 0. Here the radio itself decides
			// isLunar, not the last listener event.
			sex = maleRadio.isChecked()?1:0;
			isLunar = lunarRadio.isChecked();
			personName = nameEdit.getText().toString().trim();
			inputWord = wordEdit.getText().toString().trim();

			// The net name is checked first, so when both fields are empty only the net-name toast
			// shows.
			if (TextUtils.isEmpty(inputWord)) {
				Toast.makeText(mContext, "请输入网名", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (TextUtils.isEmpty(personName)) {
				Toast.makeText(mContext, "请输入姓名", Toast.LENGTH_SHORT).show();
				return false;
			}

			break;
		default:
			sex = maleRadio.isChecked()?1:0;
			isLunar = lunarRadio.isChecked();
			personName = nameEdit.getText().toString().trim();
			// An empty name is replaced, not rejected, so the default form always passes
			// validation.
			if (TextUtils.isEmpty(personName)) {
				personName = "匿名";
			}

			break;
		}
		return true;
	}

	/**
	 * 绑定顶部内容
	 */
	private void bindHeader() {
		ImageLoader.getInstance().load(this, HttpStringUtil.getImageRealUrl(testType.getBanner()), bannerView,
				R.drawable.icon_default_horizontal);
		titleView.setText(testType.getSelfTestingName());
		descriptionView.setText(testType.getMsg());
	}

	private void submitTest() {
		// Guests are sent as uid 0.
		int uid = 0;

		if (getLoginUser() != null) {
			uid = getLoginUser().getUserId();
		}

		// Shown before the request starts and dismissed only in the callbacks' onComplete.
		final SmProgressDialog progressDialog = new SmProgressDialog.Builder(this).setMessage("努力测算中,请稍等").show();

		Map<String, String> map = new ArrayMap<>();

		map.put("uid", String.valueOf(uid));
		map.put("smSelfTestingId", String.valueOf(testType.getSmSelfTestingId()));
		int type = testType.getSmSelfTestingId();
		switch (type) {
			case 30:
			case 31:
				// Type 30 is sent as act 1 and type 31 as act 2. Both send the year, the month and
				// the two zodiac names.
				if (type == 30) {
					map.put("act", String.valueOf(1));
				} else {
					map.put("act", String.valueOf(2));
				}
				map.put("y", String.valueOf(birthYear));
				map.put("m", String.valueOf(birthMonth));
				map.put("sx1", maleZodiac);
				map.put("sx2", femaleZodiac);

				NetManagers.getModeImpl().getFreeTestContent(map, new ResultUICallback(this) {
					@Override public void onNext(Object object) {
						showContent((ReturnJson) object);
					}

					// The server's content string goes to the result screen under EXTRA_DATA, and
					// that screen renders it as HTML instead of a list.
					public void showContent(ReturnJson json) {
						Intent intent = new Intent(CommentFreeTestInputActivity.this,
								CommentFreeTestResultActivity.class);
						intent.putExtra(CommentFreeTestInputActivity.EXTRA_DATA, json.getContent());
						intent.putExtra(CommentFreeTestResultActivity.EXTRA_TEST, testType);
						startActivity(intent);
					}

					@Override public void onComplete() {
						super.onComplete();
						progressDialog.dismiss();
					}
				});
				break;
			default:
				// A solar date is passed through CalendarUtil, and its getmLuchYear, getmLuchMonth
				// and getmLuchDay values are sent; a lunar date is sent unchanged. Calendar months
				// are zero-based, hence birthMonth - 1: 1990-05-12 becomes calendar.set(1990, 4,
				// 12).
				if (!isLunar) {
					Calendar calendar = Calendar.getInstance();
					calendar.set(birthYear, birthMonth - 1, birthDay);
					CalendarUtil calendarUtil = new CalendarUtil(calendar);

					int year = calendarUtil.getmLuchYear();
					int month = calendarUtil.getmLuchMonth();
					int day = calendarUtil.getmLuchDay();
					map.put("year", String.valueOf(year));
					map.put("month", String.valueOf(month));
					map.put("day", String.valueOf(day));
				} else {
					map.put("year", String.valueOf(birthYear));
					map.put("month", String.valueOf(birthMonth));
					map.put("day", String.valueOf(birthDay));
				}
				map.put("hour", String.valueOf(birthHour));
				map.put("minute", String.valueOf(birthMinute));
				map.put("sex", String.valueOf(sex));
				map.put("name", personName);
				// inputWord is gathered only for type 32, so other types send it as null.
				map.put("word", inputWord);

				NetManagers.getModeImpl().getFreeTestList(map, new ResultUICallback(this) {
					@Override public void onNext(Object object) {
						showResult((SmPayTestResult)object);
					}

					// The parsed SmPayTestResult goes to the result screen under EXTRA_DATA_LIST,
					// and that screen shows it as a list.
					public void showResult(SmPayTestResult smPayTestResult) {
						Intent intent = new Intent(CommentFreeTestInputActivity.this,
								CommentFreeTestResultActivity.class);
						intent.putExtra(CommentFreeTestResultActivity.EXTRA_DATA_LIST, smPayTestResult);
						intent.putExtra(CommentFreeTestResultActivity.EXTRA_TEST, testType);
						startActivity(intent);
					}

					@Override public void onComplete() {
						super.onComplete();
						progressDialog.dismiss();
					}
				});


				break;
		}
	}


	@Override public void onClick(View view) {
		switch (view.getId()) {
			case R.id.test_input_ok_btn:
				// Submits only when validateInput accepts the form; that call also loads any
				// unpicked birth fields from the hints.
				if (validateInput()) {
					submitTest();
				}
				break;
			case R.id.toolbar_left_ib:
				finish();
				break;
			case R.id.test_input_year_et:
			case R.id.test_input_month_et:
			case R.id.test_input_day_et:
			case R.id.test_input_time_et:
				// The listener is replaced on every click, so one dialog serves all four date
				// fields. Each dismissal parses getDateTime's text, and an empty string leaves the
				// form untouched.
				dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override public void onDismiss(DialogInterface dialog) {
						String dateTime = dateDialog.getDateTime();

						if (!TextUtils.isEmpty(dateTime)) {
							// The calendar type is read from the text only while the dialog's
							// lunar radio is visible; otherwise isLunar keeps its value.
							if (dateDialog.getYinRadio().getVisibility() == View.VISIBLE) {
								if (dateTime.contains("公历")) {
									isLunar = false;
									if (calendarRadio != null) {
										calendarRadio.setChecked(true);
									}
								} else {
									isLunar = true;
									if (lunarRadio != null) {
										lunarRadio.setChecked(true);
									}
								}
							}
							// Drops the first two characters, then splits on '-'. With fewer than
							// three parts, the later fields stay untouched. For example,
							// 公历1990-05-12时08点30分 gives year 1990, month 5 and a third part
							// 12时08点30分.
							String[] times = dateTime.substring(2, dateTime.length()).split("-");
							for (int i = 0; i < times.length; i++) {
								if (i == 0) {//年
									yearEdit.setText(times[i]);
									birthYear = Integer.parseInt(times[i]);
								} else if (i == 1) {//月
									monthEdit.setText(times[i]);
									birthMonth = Integer.parseInt(times[i]);
								} else if (i == 2) {//日  日里面包含  时
									// The day part must start with two digits. Tracing 12时08点30分:
									// 时 sits at index 2 and 点 at index 5, giving day 12, hour "08"
									// -> 8, and a minute of "30" taken from index 6 up to the last
									// character. The time edit shows 08时30分.
									String days = String.valueOf(times[i].subSequence(0, 2));
									if (dayEdit != null) {
										dayEdit.setText(days);
									}

									birthDay = Integer.parseInt(days);

									int hour = times[i].indexOf("时");
									if ((hour != -1)) {
										int minites = times[i].indexOf("点");
										birthHour = Integer.parseInt(times[i].substring(hour + 1, minites));
										birthMinute = Integer.parseInt(times[i]
												.substring(minites + 1, times[i].length() - 1));
										String timeHours = times[i].replace("点", "时");
										if (timeEdit != null) {
											timeEdit.setText(timeHours.subSequence(hour + 1, timeHours.length()));
										}
									}
								}
							}
						}
					}
				});
				// The picker's starting mode follows isLunar, which the radios and earlier picks
				// keep updated.
				dateDialog.show(isLunar ? DateTimeDialog.DATA_TYPE.YINLI : DateTimeDialog.DATA_TYPE.YANGLI);
				break;
		}
	}

	@Override
	public boolean getStatusBarLightMode() {
		return false;
	}
}
