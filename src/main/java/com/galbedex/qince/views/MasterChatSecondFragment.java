/*
 * Collects a person's name, sex, birth time, birthplace, question text, phone number and optional
 * photos, and writes them into the MasterQuestion that the hosting MasterChatActivity returns. It
 * then submits that question. Views are bound in initViewsAndEvents, and the question is fetched
 * and prefilled from the logged-in user when the page is first shown. A throttled confirm click
 * runs checkInput, then startToSend uploads any photos before commitText posts the question and
 * asks the activity to move on. A broadcast receiver, registered at setup and unregistered in
 * onDestroy, can replace the photo list or trigger a commit.
 */
package com.galbedex.qince.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding2.view.RxView;
import com.galbedex.base.dao.entity.MasterQuestion;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.net.interceptor.UploadManager;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.base.BaseTakePhotoFragment;
import com.galbedex.base.views.widget.dialog.DateTimeDialog;
import com.galbedex.base.views.widget.dialog.PlaceDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.rv.RecyclerViewItemDecoration;
import com.galbedex.qince.R;
import com.galbedex.qince.master.PhotoPickerAdapter;
import com.galbedex.qince.service.ManagerRegistry;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MasterChatSecondFragment extends BaseTakePhotoFragment implements View.OnClickListener {

    EditText masterChatNameEt;
    RadioGroup masterSexGroup;
    RadioButton maleBtn;
    RadioButton femaleBtn;
    TextView masterBirthdayTv;
    TextView masterAddressTv;
    RecyclerView imageRv;
    EditText masterContentEt;
    EditText masterChatPhoneEt;
    Button masterOkBtn;
    TextView masterImageTipsTv;
    RelativeLayout masterAddressLayout;
    EditText masterServiceEt;
    RelativeLayout masterBirthdayLayout;

    /**
     * Receives photo-list updates and commit requests that are broadcast to the activity while
     * this fragment exists.
     */
    PhotoActivityReceiver photoActivityReceiver;

    PhotoPickerAdapter mImageAdapter;
    /**
     * Local paths of the picked photos. The adapter holds this same list, so onGetPhoto's
     * additions appear after notifyDataSetChanged, but the receiver can swap in a whole new list.
     */
    private List<String> images = new ArrayList<>();
    /**
     * The activity's question object; each step here writes into it. It is null until
     * onFirstUserVisible or the sex listener fetches it.
     */
    private MasterQuestion masterQuestion;


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_chat_with_master_seconed;
    }

    private void initViews(View view) {
        masterChatNameEt = (EditText) view.findViewById(R.id.master_chat_name_et);
        masterSexGroup = (RadioGroup) view.findViewById(R.id.master_sex_group);
        maleBtn = (RadioButton) view.findViewById(R.id.master_sex_male);
        femaleBtn = (RadioButton) view.findViewById(R.id.master_sex_female);
        masterBirthdayLayout = (RelativeLayout) view.findViewById(R.id.master_birthday_layout);
        masterBirthdayLayout.setOnClickListener(this);
        masterBirthdayTv = (TextView) view.findViewById(R.id.master_birthday_tv);
        masterAddressLayout = (RelativeLayout) view.findViewById(R.id.master_address_layout);
        masterAddressLayout.setOnClickListener(this);
        masterAddressTv = (TextView) view.findViewById(R.id.master_address_tv);
        imageRv = (RecyclerView) view.findViewById(R.id.image_rv);
        masterImageTipsTv = (TextView) view.findViewById(R.id.master_image_tips_tv);

        masterContentEt = (EditText) view.findViewById(R.id.master_content_et);
        masterChatPhoneEt = (EditText) view.findViewById(R.id.master_chat_phone_et);
        masterOkBtn = (Button) view.findViewById(R.id.master_ok_btn);
        // throttleFirst lets only the first click in each 2-second window through, so a quick
        // double tap cannot submit the question twice.
        RxView.clicks(masterOkBtn).throttleFirst(2L, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                // checkInput also copies each value it accepts into masterQuestion, so startToSend
                // sends what was just checked.
                if (checkInput()) {
                    startToSend();
                }
            }
        });
        masterServiceEt = (EditText) view.findViewById(R.id.master_chat_type_et);

    }

    @Override
    protected void initViewsAndEvents(View view) {
        initViews(view);

        // The receiver must be registered before any broadcast with this action arrives; onDestroy
        // pairs this with unregisterReceiver on the same activity.
        photoActivityReceiver = new PhotoActivityReceiver();
        IntentFilter filter = new IntentFilter("com.galbedex.sm_sm");
        getActivity().registerReceiver(photoActivityReceiver, filter);

        // Photo thumbnails are laid out five per row.
        imageRv.setLayoutManager(new GridLayoutManager(getContext(), 5));
        imageRv.addItemDecoration(new RecyclerViewItemDecoration(getActivity(), 2, 0, 20));
        mImageAdapter = new PhotoPickerAdapter(this, getTakePhoto());
        // The adapter is given the images reference itself, not a copy made here, which is why
        // later changes only need notifyDataSetChanged.
        mImageAdapter.setImages(images);
        imageRv.setAdapter(mImageAdapter);
        imageRv.setHasFixedSize(true);

        masterSexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The listener can fire before onFirstUserVisible has set the field, so it fetches
                // the question itself. It skips the update if that still yields null.
                if(masterQuestion == null){
                    masterQuestion = ((MasterChatActivity) getActivity()).getMasterQuestion();
                }
                if (masterQuestion != null) {
                    if (checkedId == R.id.master_sex_male) {
                        masterQuestion.setSex(1);
                    } else {
                        masterQuestion.setSex(0);
                    }
                }

            }
        });
    }

    /**
     * Requires masterQuestion to be non-null, because a stored birthday or city is written into it
     * directly.
     */
    private void setDataInit() {
        UserSystem loginUser = getLoginUser();
        if (loginUser != null) {
            masterChatNameEt.setText(loginUser.getUserName());
            // A sex code of 1 checks male. Any other value checks female.
            boolean male = loginUser.getSex() == 1;
            // Checking a button can fire the group's listener, which overwrites the default sex 0
            // with 1 for a male user.
            maleBtn.setChecked(male);
            femaleBtn.setChecked(male ? false : true);

            String birthday = loginUser.getBirthday();
            if(!TextUtils.isEmpty(birthday)){
                masterBirthdayTv.setText("出生时间: " + birthday);
                // Storing the value here lets checkInput pass without the user opening the
                // birthday dialog.
                masterQuestion.setBirthday(birthday);
            }

            String city = loginUser.getCity();
            if(!TextUtils.isEmpty(city)){
                masterAddressTv.setText("出生地点: " + city);
                masterQuestion.setIncunabulum(city);
            }

            String telephone = loginUser.getTelephone();
            if (!TextUtils.isEmpty(telephone)) {
                masterChatPhoneEt.setText(telephone);
            }
        }
    }

    @Override
    protected void onFirstUserVisible() {
       masterQuestion = ((MasterChatActivity) getActivity()).getMasterQuestion();
        // 默认女，masterQuestion默认为女
        masterQuestion.setSex(0);
        setDataInit();
        masterServiceEt.setText(masterQuestion.getTypename());
    }
    @Override
    protected void onUserVisible() {
        // The type name is read from the shared question again each time the page becomes visible,
        // so the field shows its current value.
        masterServiceEt.setText(masterQuestion.getTypename());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.master_birthday_layout) {
            final DateTimeDialog dateTimeDialog = new DateTimeDialog.Builder(getContext()).create();
            dateTimeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    String dateTime = dateTimeDialog.getDateTime();
                    // Only a result containing "时" is stored. An empty or cancelled pick leaves
                    // the old birthday untouched.
                    if (!TextUtils.isEmpty(dateTime) && dateTime.contains("时")) {
                        int i = dateTime.indexOf("时");
                        // The character just before the first "时" is taken together with it, and
                        // every occurrence of that two-character pair is replaced by "日".
                        String newDateTime = dateTime.replace(dateTime.substring(i - 1, i + 1), "日");
                        masterBirthdayTv.setText("出生时间: " + newDateTime);
                        masterQuestion.setBirthday(newDateTime);

                    }
                }
            });
            dateTimeDialog.show();
        } else if (id == R.id.master_address_layout) {
            final PlaceDialog placeDialog = new PlaceDialog(getContext());
            placeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    String place = placeDialog.getPlace();
                    // An empty place, such as a cancelled dialog, keeps the previous birthplace.
                    if (!TextUtils.isEmpty(place)) {
                        masterAddressTv.setText("出生地点: " + place);
                        masterQuestion.setIncunabulum(place);
                    }
                }
            });
            placeDialog.show();
        }
    }

    private UploadManager uploadTaskManager;

    private void startToSend() {
        // Without photos the question is committed at once with an empty photo string. Otherwise
        // commitText runs from the upload callback with the URL string the upload returns.
        if (!images.isEmpty()) {
            uploadTaskManager = new UploadManager(getActivity());
            uploadTaskManager.uploadImages(images);
            // The callback is attached before start(), so results from the upload cannot arrive
            // with no listener set.
            uploadTaskManager.setCallback(new UploadManager.ManagerCallback() {
                @Override
                public void onTaskComplete(String imageUrl) {
                    commitText(imageUrl);
                }

                @Override
                public void onError(Throwable e, int i) {
                    // i is the photo number reported by UploadManager; an error only shows a toast
                    // and does not commit.
                    Toast.makeText(getContext(), String.format(Locale.CHINESE, "第%1d张图片上传失败", i), Toast.LENGTH_SHORT).show();
                }
            });
            uploadTaskManager.start();
        } else {
            commitText("");
        }

    }

    private SmProgressDialog loadingDialog;
    private void commitText(String imgs) {
        // Photos are stored as the single string passed in, which is "" when nothing was uploaded.
        masterQuestion.setPhotos(imgs);
        loadingDialog = new SmProgressDialog.Builder(getContext())
                .setMessage("正在提交您提供的资料...")
                .show();
        masterQuestion.setStatus(0);
        // The callback is tied to this fragment as an RxFragment, so its handling follows the
        // fragment's lifecycle.
        ManagerRegistry.getInstance().uploadQuestion(masterQuestion, new ApiCallback<ReturnJson>((com.trello.rxlifecycle2.components.support.RxFragment) this) {
            @Override
            public void _onResponse(okhttp3.Call call, ReturnJson response) throws IOException {
                // The server's returned content becomes the order id before the activity is told
                // to switch to page 2.
                masterQuestion.setOrderid(response.getContent());
                ((MasterChatActivity) getActivity()).onFragmentChanged(2);
            }
            @Override
            public void _onFinished() {
                super._onFinished();
                // The loading dialog is dismissed in the finish hook, so it closes whether the
                // request succeeds or fails.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Checks name, birthday, birthplace, content and phone in that order and stops at the first
     * failure. Values that passed before it have already been written into masterQuestion.
     */
    private boolean checkInput() {
        boolean isReady = false;
        String name = StringUtils.emojiFilter(masterChatNameEt.getText().toString().trim());
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
            masterChatNameEt.requestFocus();
        } else if ("用户".equals(name)) {
            Toast.makeText(getContext(), "昵称请不要包含[用户]字样", Toast.LENGTH_SHORT).show();
        } else {
            masterQuestion.setUsername(name);

            String birthday = masterQuestion.getBirthday();
            // A missing value or the placeholder text counts as no birthday.
            if (TextUtils.isEmpty(birthday) || "生日".equals(birthday)) {
                Toast.makeText(getContext(), "请选择出生日期", Toast.LENGTH_SHORT).show();
                // The birthday dialog is opened straight away so the user can fix the missing
                // field.
                masterBirthdayLayout.callOnClick();
            } else {
                String address = masterQuestion.getIncunabulum();
                if (TextUtils.isEmpty(address) || "出生地".equals(address)) {
                    Toast.makeText(getContext(), "请选择出生地", Toast.LENGTH_SHORT).show();
                    masterAddressLayout.callOnClick();
                } else {
                    String content = masterContentEt.getText().toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        content = StringUtils.emojiFilter(content);
                        masterQuestion.setContent(content);

                        String phoneNum = masterChatPhoneEt.getText().toString().trim();
                        // An empty string counts as digits-only, so the length test is what
                        // rejects it. "12345" fails and "123456" passes.
                        if (!TextUtils.isDigitsOnly(phoneNum) || phoneNum.length() < 6) {
                            Toast.makeText(getContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                            masterChatPhoneEt.requestFocus();
                        } else {
                            masterQuestion.setPhonenum(phoneNum);
                            isReady = true;
                        }
                    } else {
                        Toast.makeText(getContext(), "请详细描述您的问题", Toast.LENGTH_SHORT).show();
                        masterContentEt.requestFocus();
                    }

                }
            }
        }

        return isReady;
    }

    /**
     * Handles two kinds of intent. One with a "bundle2" bundle replaces the photo list. One with a
     * "commit_reply" extra commits with the given image URL.
     */
    private class PhotoActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getBundleExtra("bundle2");
            if (bundle != null) {
                // The field now points to the received list, so later onGetPhoto additions and
                // uploads use this new list.
                images = bundle.getStringArrayList("list");
                mImageAdapter.setImages(images);
                mImageAdapter.notifyDataSetChanged();
            } else {
                if(intent.hasExtra("commit_reply")){
                    String imgUrl = intent.getStringExtra("imgUrl");
                    // This path skips the upload step and commits with the URL taken from the
                    // intent.
                    commitText(imgUrl);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy keeps the receiver from outliving the fragment on
        // the activity.
        getActivity().unregisterReceiver(photoActivityReceiver);
        super.onDestroy();
    }

    @Override
    protected void onGetPhoto(List photos) {
        // New photos are appended to the existing list, not replacing it. The adapter shares the
        // list, so a refresh is enough.
        images.addAll(photos);
        mImageAdapter.notifyDataSetChanged();
    }
}
