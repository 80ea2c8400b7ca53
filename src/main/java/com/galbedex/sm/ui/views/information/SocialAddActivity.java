/*
 * Screen for composing a social post with text, an optional leading topic tag, emoji, up to nine
 * photos and a video entry point, then uploading it. The content field is watched on every change:
 * editing inside the tag removes the whole tag, and the publish button is enabled only when there
 * is enough real text. A topic comes from the launching intent or from the topic picker and is
 * written by insertTopicSpan as a clickable "#title#" prefix followed by a space. On publish, a
 * background task turns the photo paths into one joined Base64 string, then strips the tag from
 * the text and sends both with the topic title.
 */
package com.galbedex.sm.ui.views.information;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.BackgroundTask;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.BitmapUtil;
import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.util.GetPhotoUtil;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.base.BaseTakePhotoActivity;
import com.galbedex.base.views.widget.dialog.FaceExpressionView;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.comment.util.PermissionUtil;
import com.galbedex.lib_widget.recorder.RecorderLauncher;
import com.galbedex.qince.master.PhotoPickerAdapter;
import com.galbedex.sm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.functions.Consumer;

public class SocialAddActivity extends BaseTakePhotoActivity implements View.OnClickListener {

    TextView titleView;
    ImageButton toolbarRightButton;
    Button replyButton;
    ImageView faceButton;
    ImageView topicButton;
    ImageView imageButton;
    ImageView videoButton;
    RecyclerView imageRecycler;
    EditText contentEditText;
    ImageButton toolbarLeftButton;
    TextView lastStepText;
    FaceExpressionView faceView;

    private SmProgressDialog progressDialog;//网络请求等待窗
    private int enabledColor;//按钮可点击的颜色
    private int disabledColor;//按钮不可点击的颜色

    @Override
    public int getLayoutId() {
        return R.layout.activity_release_social;
    }

    @Override
    public boolean getStatusBarTranslucent() {
        return true;
    }

    @Override
    public int getStatusBarColor() {
        return R.color.color_toolbar_white;
    }

    @Override
    public boolean getStatusBarLightMode() {
        return true;
    }

    /**
     * Current topic; set from the intent extra "tag" at start and replaced by the picker result,
     * then read by the text watcher, insertTopicSpan and postSocial.
     */
    private String topicTitle;
    @Override
    protected void initViewsAndEvents() {
        bindViews();
        //重置toolbar
        topicTitle= getIntent().getStringExtra("tag");
        titleView.setText("发动态");
        int themeTextColor = DensityUtil.getColor(this, R.color.text_32);
        titleView.setTextColor(themeTextColor);
        toolbarLeftButton.setVisibility(View.GONE);



        lastStepText.setCompoundDrawables(null, null, null, null);
        lastStepText.setText("取消");
        lastStepText.setVisibility(View.VISIBLE);
        // Both button states share these colours: the publish button starts disabled and the text
        // watcher switches it between them.
        enabledColor = DensityUtil.getColor(this, android.R.color.white);
        disabledColor = DensityUtil.getColor(this, R.color.text_66);
        lastStepText.setTextColor(disabledColor);

        toolbarRightButton.setVisibility(View.GONE);
        replyButton.setText("发布");
        replyButton.setVisibility(View.VISIBLE);
        replyButton.setEnabled(false);
        replyButton.setTextColor(disabledColor);
        replyButton.setBackgroundResource(R.drawable.btn_add_social);
        faceView.setVisibility(View.GONE);
        faceView.setEditText(contentEditText);
        // Done before the watcher is attached so photoAdapter and the grid exist; the grid is
        // hidden again further down.
        initPhotoList();

        RxTextView
                .afterTextChangeEvents(contentEditText)
                .subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull TextViewAfterTextChangeEvent textViewTextChangeEvent) throws Exception {
                        handleTextChange(textViewTextChangeEvent);
                    }

                    // With topic "abc" the tag s is "#abc#" (length 5). If the caret ends at or
                    // before position 5, every ClickableSpan from 0 to the caret has its text
                    // deleted, then any span left in that range is detached, so a partly deleted
                    // tag vanishes entirely rather than leaving a broken fragment.
                    public void handleTextChange( TextViewAfterTextChangeEvent textViewTextChangeEvent) throws Exception {
                        if (textViewTextChangeEvent != null && textViewTextChangeEvent.editable() != null) {
                            String s = "#"+topicTitle+"#";
                            // 光标落在话题标题内时整体删除话题
                            if (contentEditText.getSelectionEnd() <= s.length()) {
                                Editable text = textViewTextChangeEvent. editable();
                                ClickableSpan[] spans = text.getSpans(0, contentEditText.getSelectionEnd(), ClickableSpan.class);
                                for (ClickableSpan span : spans) {
                                    text.replace(text.getSpanStart(span), text.getSpanEnd(span), new SpannableString(""));
                                }
                                ClickableSpan[] spans2 = text.getSpans(0, contentEditText.getSelectionEnd(), ClickableSpan.class);
                                for (ClickableSpan span : spans2) {
                                    text.removeSpan(span);
                                }
                            }
                            String all = textViewTextChangeEvent. editable().toString();
                            // onlyTag is true when the text is just the tag plus at most one
                            // character, e.g. "#abc# " (length 6) with s length 5, so a post
                            // holding only the prefix and its space cannot be published.
                            boolean onlyTag = !TextUtils.isEmpty(topicTitle) && all.startsWith(s) && all.length() <= s.length() + 1;
                            // Publishing needs more than 5 characters in total and not tag-only
                            // text: "hello!" with no topic enables it, "#abc# " disables it,
                            // "#abc# hi" enables it.
                            if (textViewTextChangeEvent. editable().length() > 5 && !onlyTag) {
                                replyButton.setEnabled(true);
                                replyButton.setTextColor(enabledColor);
                            } else {
                                replyButton.setEnabled(false);
                                replyButton.setTextColor(disabledColor);
                            }
                        }
                    }
                });

        // Overrides the VISIBLE set in initPhotoList so the empty grid stays hidden until photos
        // are added.
        imageRecycler.setVisibility(View.GONE);
        // Runs after the watcher is subscribed, so the inserted prefix passes through it once; the
        // caret ends after the tag, so the tag is kept.
        insertTopicSpan();

    }

    /**
     * Looks up every view this screen uses and routes clicks on the seven interactive ones to
     * onClick; it must run before any view field is read.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_topbar_title);
        toolbarRightButton = (ImageButton) findViewById(R.id.toolbar_right_ib);
        replyButton = (Button) findViewById(R.id.btn_reply);
        faceButton = (ImageView) findViewById(R.id.add_social_face);
        topicButton = (ImageView) findViewById(R.id.add_social_huati);
        imageButton = (ImageView) findViewById(R.id.add_social_image);
        videoButton = (ImageView) findViewById(R.id.add_social_video);
        imageRecycler = (RecyclerView) findViewById(R.id.add_social_image_rv);
        contentEditText = (EditText) findViewById(R.id.add_social_et);
        toolbarLeftButton = (ImageButton) findViewById(R.id.toolbar_left_ib);
        lastStepText = (TextView) findViewById(R.id.tv_last_step);
        faceView = (FaceExpressionView) findViewById(R.id.add_social_face_view);
        findViewById(R.id.tv_last_step).setOnClickListener(this);
        findViewById(R.id.btn_reply).setOnClickListener(this);
        findViewById(R.id.add_social_et).setOnClickListener(this);
        findViewById(R.id.add_social_face).setOnClickListener(this);
        findViewById(R.id.add_social_huati).setOnClickListener(this);
        findViewById(R.id.add_social_image).setOnClickListener(this);
        findViewById(R.id.add_social_video).setOnClickListener(this);

    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reply://提交发布
                submitPost();
                break;
            case R.id.tv_last_step://返回
                finish();
                break;
            case R.id.add_social_face:
                // Toggles the emoji panel against the soft keyboard: closing the panel brings the
                // keyboard back, opening it hides the keyboard first.
                if (faceView.getVisibility() == View.VISIBLE) {
                    faceView.setVisibility(View.GONE);
                    AppEnvUtil.showKeyboard(contentEditText);
                } else {
                    AppEnvUtil.hideKeyboard(contentEditText);
                    // The panel is shown 200 ms after the keyboard hide request instead of at
                    // once.
                    faceView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            faceView.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
                break;
            case R.id.add_social_huati:
                // Opens the topic list in selection mode; the chosen title comes back through
                // onActivityResult with request code 10010.
                Intent intent=new Intent(this,SocialTopicListActivity.class);
                intent.putExtra("select",true);
                startActivityForResult(intent,10010);
                break;
            case R.id.add_social_image:
                // The source chooser only opens while no photo has been added yet; otherwise this
                // button does nothing here.
                if (photoPaths.isEmpty()) {
                    new AlertDialog.Builder(this).setItems(new String[]{"拍照", "相册", "取消"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            // Items are 0 take photo, 1 album, 2 cancel, so index 2 only dismisses
                            // the dialog.
                            if (which != 2) {
                                Runnable r = new Runnable() {
                                    @Override
                                    public void run() {
                                        // The limit is rechecked when the runnable runs; the album
                                        // picker is asked for the remaining slots, e.g. 9 - 0 = 9
                                        // on an empty list.
                                        if (photoPaths.size() < maxPhotoCount) {
                                            if (which == 0) {//拍照
                                                GetPhotoUtil.takePhoto(SocialAddActivity.this, getTakePhoto());
                                            } else if (which == 1) {//相册
                                                GetPhotoUtil.pickImage(SocialAddActivity.this,getTakePhoto(),maxPhotoCount-photoPaths.size());
                                            }
                                        } else {
                                            new SmDefaultDialog.Builder(SocialAddActivity.this)
                                                    .setMessage(String.format(Locale.CHINESE, "您已经添加满%1d张图片，请点击图片预览，选择删除其他图片后再选择图片。", maxPhotoCount))
                                                    .showPositiveButton(false)
                                                    .setNegativeButton("知道了", null)
                                                    .show();

                                        }
                                    }
                                };
                                faceView.setVisibility(View.GONE);
                                AppEnvUtil.hideKeyboard(contentEditText);
                                // With photos already present the grid is shown first and the
                                // picker starts after 500 ms; with none, as the outer check
                                // ensures, it starts at once.
                                if (!photoPaths.isEmpty()) {
                                    imageRecycler.setVisibility(View.VISIBLE);
                                    imageButton.postDelayed(r, 500);
                                } else
                                    r.run();
                            }
                        }
                    }).show();
                }
                break;
            case R.id.add_social_video:
                // Storage, camera and audio permissions are all requested; the first runnable
                // starts the recorder with request code 10110, the second explains the denial and
                // can open the app settings.
                PermissionUtil.requestPermission(this, new Runnable() {
                    @Override
                    public void run() {
                        RecorderLauncher.startRecorderForResult(SocialAddActivity.this, 10110);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        new SmDefaultDialog
                                .Builder(SocialAddActivity.this)
                                .setTitle("授权失败")
                                .setMessage("您未授予应用开启照相机权限，无法打开小视频录制，请在权限管理中授权应用。")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("前往授权", new SmDefaultDialog.OnClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, int which) {
                                        PermissionUtil.openAppSettings(SocialAddActivity.this);
                                    }
                                })
                                .show();
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                break;
            case R.id.add_social_et:
                // Tapping into the text field closes the emoji panel so it does not sit beside the
                // keyboard.
                faceView.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Uploads the post in two stages: a background task builds the photo string, then its onNext
     * sends the request, while a progress dialog shows until the request completes.
     */
    private void submitPost() {
        // Any dialog left from an earlier submit is dismissed before a new one replaces the field.
        if (progressDialog!=null)
            progressDialog.dismiss();
        BackgroundTask<String> task=new BackgroundTask() {
            @Override
            public Object doSomethingBackground() {

                return buildBase64Content();
            }

            @Override
            public void onNext(Object s) {
                postSocial((String) s);
            }
            /**
             * 返回Base64化的内容
             * */
            public String buildBase64Content() {
                // Joins one Base64 string per photo with "#" between them, e.g. three photos give
                // "A#B#C" with no trailing separator.
                StringBuilder b = new StringBuilder();
                for (String path : photoPaths) {
                    // Only paths ending in ".gif" are encoded as the original file; other images
                    // go through bitmapScaled with 1024 by 1024 first.
                    if (path.endsWith(".gif")) {//GIF图不压缩
                        b.append(BitmapUtil.doFile2Base64(path));
                    } else {
                        b.append(BitmapUtil.doFile2Base64(BitmapUtil.bitmapScaled(path, 1024, 1024)));
                    }
                    int indexOf = photoPaths.indexOf(path);
                    if (indexOf != -1 && indexOf != photoPaths.size() - 1)
                        b.append("#");
                }
                return b.toString();
            }
            // Runs with the joined photo string from the background stage; an empty string is sent
            // when no photo was added.
            public void postSocial(String photo) {
                String info = contentEditText.getText().toString();
                //去掉开头的话题标题及其后的空格
                String tmp = "#" + topicTitle+ "#";
                // The tag is located anywhere in the text, and the cut skips the tag plus one more
                // character, the space insertTopicSpan adds: "#abc# hello" gives index 0 and
                // substring(6) = "hello".
                int startIndex = info.indexOf(tmp);
                if (startIndex != -1)
                    info = info.substring(tmp.length()+startIndex+1, info.length());
                info = StringUtils.emojiFilter(info);

                // The topic title is sent only when its tag was found in the text, so deleting the
                // tag in the editor posts without a topic.
                String topTitle = startIndex != -1 ? topicTitle : null;
                NetManagers
                        .getPostModelImpl()
                        .addSocialAsk(getLoginUser().getUserId(), info, photo, "",0L, topTitle, new ResultUICallback<ReturnJson>(SocialAddActivity.this) {
                            @Override
                            public void onNext(final ReturnJson result) {
                                // The server message is always shown; on code 1 closing the dialog
                                // also finishes the screen, otherwise the user stays to retry.
                                new SmDefaultDialog.Builder(SocialAddActivity.this)
                                        .setMessage(result.getContent())
                                        .showPositiveButton(false)
                                        .cancelOutside(false)
                                        .setNegativeButton("知道了", new SmDefaultDialog.OnClickListener() {
                                            @Override
                                            public void onClick(Dialog dialog, int which) {
                                                dialog.dismiss();
                                                if (result.getCode() == 1)
                                                    SocialAddActivity.this.finish();
                                            }
                                        })
                                        .show();
                                // Photos are cleared only after a successful response.
                                if (result.getCode() == 1)
                                    photoPaths.clear();
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            }
                        });
            }


        };
        // The dialog receives the task's disposable before execute runs, so both are set up before
        // any background work starts.
        progressDialog = new SmProgressDialog.Builder(this)
                                             .setSubscription(task.getDisposable())
                                             .show();
        task.execute();
    }


    private PhotoPickerAdapter photoAdapter;
    /**
     * Paths of the selected photos in display and upload order; shared with the adapter and the
     * Base64 builder.
     */
    private List<String> photoPaths = new ArrayList<>();
    /**
     * Upper limit of nine photos, used by the adapter, the picker request size and the "full"
     * dialog.
     */
    private static final int maxPhotoCount = 9;

    @Override
    protected void onGetPhoto(List data) {
        photoPaths.addAll(data);
        photoAdapter.notifyDataSetChanged();
        imageRecycler.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onModifyPhoto(List photos) {
        // Replaces the list with the edited one; a null or empty result hides the grid, otherwise
        // the adapter is pointed at the new list and redrawn.
        photoPaths = photos;
        if (photoPaths == null || photoPaths.isEmpty())
            imageRecycler.setVisibility(View.GONE);
        else {
            photoAdapter.setImages(photoPaths);
            photoAdapter.notifyDataSetChanged();
            imageRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the adapter only once, so calling this again keeps the same adapter and limit; the
     * grid shows 5 photos per row.
     */
    private void initPhotoList() {
        if (photoAdapter == null) {
            photoAdapter = new PhotoPickerAdapter(this, getTakePhoto());
            photoAdapter.setMaxCount(maxPhotoCount);
        }
        imageRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        imageRecycler.setAdapter(photoAdapter);
        photoAdapter.setImages(photoPaths);
        imageRecycler.setHasFixedSize(true);
        imageRecycler.setNestedScrollingEnabled(false);
        imageRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Only a picker result with both request and result code 10010 is applied; it replaces the
     * topic and rewrites the prefix.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==10010&&resultCode==10010){
            topicTitle=data.getStringExtra("title");
            insertTopicSpan();
        }
    }


    /**
     * Rebuilds the field as "#topic# " plus the existing text. A leading old tag is removed first:
     * "#old# hi" splits into "", "old", " hi", so "#old#" is stripped and the result is "#new#" +
     * " " + " hi". With no topic the field is left untouched.
     */
    private void insertTopicSpan(){
        if (!TextUtils.isEmpty(topicTitle)) {
            String content=contentEditText.getText().toString();
            // Clearing before appending makes the text watcher see the new content as a fresh edit
            // rather than a change inside the old tag.
            contentEditText.setText("");
            String[] split = content.split("#");
            if (split.length>2 && split[0].isEmpty()) {
                String newTitle = "#" + split[1] + "#";
                content=content.replace(newTitle,"");
            }
            String insertTitle = "#" + topicTitle + "#";
            Spannable spannable = ExpressionUtil.getExpressionString(this,insertTitle +" "+ content);
            // The clickable span covers just "#topic#", not the following space, and opens the
            // topic detail screen with the title under "data".
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent=new Intent(SocialAddActivity.this,SocialTopicDetailActivity.class);
                    intent.putExtra("data",topicTitle);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.BLUE);
                    ds.setUnderlineText(false);
                }
            }, 0, insertTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            contentEditText.append(spannable);
            // LinkMovementMethod is what makes taps on the ClickableSpan inside the EditText reach
            // its onClick.
            contentEditText.setMovementMethod(LinkMovementMethod.getInstance());
            // Placing the caret after the whole prefix keeps it beyond the tag length, so the
            // watcher does not remove the tag just inserted.
            contentEditText.setSelection(spannable.length());
        }
    }
}
