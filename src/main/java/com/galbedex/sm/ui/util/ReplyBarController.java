/*
 * Drives an Android reply bar where a user answers a post with text and up to three images, or
 * with a recorded voice clip, and keeps long unsent text as a database draft. Every click arrives
 * in onClick. That method switches the visible panel through setMode and, for voice, moves
 * voiceState from idle (1) to recording (2), recorded preview (3) and playback (4). Text replies
 * go through uploadImagesAndSend to sendTextReply, voice replies through sendVoiceReply, and both
 * end in ReplyResultCallback, which resets the bar on success. replyBean holds the current reply
 * target and also stores typed text while the voice panel borrows the input field. setReplyTemp
 * switches targets and may first ask whether to save a draft.
 */
package com.galbedex.sm.ui.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jph.takephoto.app.TakePhoto;
import com.galbedex.base.SmApplication;
import com.galbedex.base.dao.GenericOrmDao;
import com.galbedex.base.dao.entity.ReplyTempBean;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.interceptor.UploadManager;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.util.GetPhotoUtil;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.record.AudioPlayManager;
import com.galbedex.base.util.record.AudioRecordCache;
import com.galbedex.base.util.record.AudioRecordManager;
import com.galbedex.base.util.record.IAudioPlayListener;
import com.galbedex.base.views.widget.dialog.FaceExpressionView;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.comment.util.PermissionUtil;
import com.galbedex.qince.master.PhotoPickerAdapter;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.views.information.QuesAndInformationReplyActivity;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the ReplyTempHolder, so the host can pass in a reply target with setReplyTemp, read it
 * back with getReplyTemp and reopen the bar with clear. All widget lookups assume the given root
 * view contains the reply layout ids.
 */
public class ReplyBarController implements View.OnClickListener, ReplyTempHolder {
    //录音时间
    private static final int VOICE_MAX_SECONDS = 60;
    /**
     * Image cap, used as the adapter limit, as the count handed to the picker and in both "already
     * full" dialogs.
     */
    private static final int MAX_IMAGE_COUNT = 3;
    /**
     * Placeholder shown in the input while a recorded clip waits to be sent. The code compares
     * against it so the placeholder is never stored in replyBean as real content.
     */
    private static final String VOICE_SENDING_HINT = "将发送语音消息";
    /**
     * Panel modes for setMode. The voice panel uses the bare value 0. MODE_NONE, like any value
     * not listed in setMode, hides all three panels.
     */
    private static final int MODE_IMAGE = 1;
    /**
     * Shows the same layout as MODE_IMAGE; onClick uses it just before a delayed camera launch.
     */
    private static final int MODE_IMAGE_PICK = 2;
    private static final int MODE_FACE = 3;
    private static final int MODE_NONE = 4;
    private AppCompatActivity activity;
    private ReplyBarController.ReplySentListener replySentListener;
    private RecyclerView imageList;
    private EditText inputEdit;
    private ImageButton voiceButton, picButton, pickButton, faceButton, longEditButton;
    private Button sendButton, voiceSendButton, voiceCancelButton;
    private LinearLayout voiceLayout;
    private TextView voiceNowText, voiceMaxText, voiceTipsText;
    private ImageView voiceIconStatus, voiceDbStatus, voiceStatusBg;
    private LinearLayout voiceSendLayout;
    private SeekBar voiceSeekBar;
    private FaceExpressionView faceView;
    private View rootView;
    /**
     * Stays null if initViews could not build the DAO. Every draft save or delete checks for null
     * and then does nothing.
     */
    private GenericOrmDao<ReplyTempBean> replyTempDao;
    /**
     * Current reply target, which supplies the ids and user name sent with each reply. It also
     * keeps the text typed before the voice panel took over the input field, so cancelVoiceRecord
     * and resetReplyBar can put that text back.
     */
    private ReplyTempBean replyBean = new ReplyTempBean();
    /**
     * Set after a "don't save" choice or a successful send. While it is set, onHostPaused skips
     * its autosave and the next target switch skips the prompt and clears the flag.
     */
    private boolean skipDraftPrompt;
    private PhotoPickerAdapter imageAdapter;
    /**
     * Path of the finished recording. Only the recorder's onCompleted listener sets it, and
     * resetVoiceRecord empties it, after which sending or playing only shows a toast.
     */
    private String voicePath;
    /**
     * Clip length in seconds. Each recording tick updates it, the recorder's reported length then
     * overwrites it, and it sizes the playback timer and seek bar.
     */
    private int voiceDuration;
    /**
     * Elapsed-seconds ticker for the current recording. It is kept so a tap, a preview or a cancel
     * can stop it early.
     */
    private Disposable recordTimer;
    private View replyLayout;
    /**
     * Most recent image upload. A new text send cancels it before starting another, so only one
     * upload feeds sendTextReply.
     */
    private UploadManager uploadTask;
    /**
     * Replaced on every send. It is dismissed by ReplyResultCallback.onComplete, or by the error
     * path of the voice encoding.
     */
    private SmProgressDialog progressDialog;
    /**
     * Playback ticker. It is disposed when playback stops, on preview and on cancel.
     */
    private Disposable playTimer;
    private TakePhoto takePhoto;
    /**
     * Voice state: 1 idle, 2 recording, 3 recorded and paused, 4 playing. Each tap on the status
     * icon moves it on in onClick.
     */
    private int voiceState = 1;
    /**
     * Attached image paths. resetInput swaps in a new list, and setImagePaths adopts the caller's
     * list as is.
     */
    private List<String> imagePaths = new ArrayList<>();

    /**
     * The fields must be set before initViews, because it reads rootView and its reset calls touch
     * the activity's widgets.
     */
    public ReplyBarController(AppCompatActivity activity, View view, final TakePhoto takePhoto) {
        this.activity = activity;
        this.takePhoto = takePhoto;
        rootView = view;
        initViews();
    }

    /**
     * Finds every widget and routes its clicks to this controller, then resets the input and the
     * bar. The resets come after all lookups because they touch the voice, face and image widgets.
     * The DAO is opened last; if that throws SQLException the field stays null and drafts are
     * skipped from then on.
     */
    private void initViews() {
        replyLayout = this.rootView.findViewById(R.id.ques_reply_layout);
        inputEdit = (EditText) replyLayout.findViewById(R.id.pop_reply_et);
        inputEdit.setOnClickListener(this);
        sendButton = (Button) replyLayout.findViewById(R.id.pop_reply_send_btn);
        sendButton.setOnClickListener(this);
        voiceButton = (ImageButton) replyLayout.findViewById(R.id.pop_reply_voice);
        voiceButton.setOnClickListener(this);
        voiceLayout = (LinearLayout) replyLayout.findViewById(R.id.pop_reply_voice_layout);
        voiceNowText = (TextView) replyLayout.findViewById(R.id.pop_reply_voice_now);
        voiceMaxText = (TextView) replyLayout.findViewById(R.id.pop_reply_voice_max);
        voiceIconStatus = (ImageView) replyLayout.findViewById(R.id.pop_reply_voice_icon_status);
        voiceDbStatus = (ImageView) replyLayout.findViewById(R.id.pop_reply_voice_db_status);
        voiceIconStatus.setOnClickListener(this);
        voiceStatusBg = (ImageView) replyLayout.findViewById(R.id.pop_reply_voice_status_bg);
        voiceSeekBar = (SeekBar) replyLayout.findViewById(R.id.pop_reply_voice_seekbar);
        voiceSendLayout = (LinearLayout) replyLayout.findViewById(R.id.pop_reply_voice_send_layout);
        voiceSendButton = (Button) replyLayout.findViewById(R.id.pop_reply_voice_send);
        voiceSendButton.setOnClickListener(this);
        voiceCancelButton = (Button) replyLayout.findViewById(R.id.pop_reply_voice_cancel);
        voiceCancelButton.setOnClickListener(this);
        voiceTipsText = (TextView) replyLayout.findViewById(R.id.pop_reply_voice_tips);
        picButton = (ImageButton) replyLayout.findViewById(R.id.pop_reply_pic);
        picButton.setOnClickListener(this);
        pickButton = (ImageButton) replyLayout.findViewById(R.id.pop_reply_pick);
        pickButton.setOnClickListener(this);
        imageList = (RecyclerView) replyLayout.findViewById(R.id.pop_reply_image_rv);
        faceButton = (ImageButton) replyLayout.findViewById(R.id.pop_reply_face);
        faceButton.setOnClickListener(this);
        faceView = (FaceExpressionView) replyLayout.findViewById(R.id.pop_reply_face_view);
        longEditButton = (ImageButton) replyLayout.findViewById(R.id.pop_reply_long_edit);
        longEditButton.setOnClickListener(this);
        // Lets the face panel insert expressions directly into the reply input.
        faceView.setEditText(inputEdit);
        resetInput();
        resetReplyBar();
        try {
            replyTempDao=new GenericOrmDao<>(SmApplication.getHelper().getReplyTempBeanDao());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the bar to its collapsed idle look. The input is re-enabled only if it was disabled,
     * for example by voice preview. In that case it is refilled from replyBean, where
     * showVoicePreview stored the text that the placeholder replaced.
     */
    public void resetReplyBar() {
        if (!inputEdit.isEnabled()) {
            inputEdit.setEnabled(true);
            inputEdit.setClickable(true);
            inputEdit.setText(replyBean.getContent());
        }
        longEditButton.setEnabled(true);
        pickButton.setEnabled(true);
        picButton.setEnabled(true);
        faceButton.setEnabled(true);
        sendButton.setEnabled(true);
        // Hidden after 200 ms rather than at once, because setMode further down makes the action
        // area visible again. The delayed hide runs last, so it takes effect.
        replyLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                replyLayout.findViewById(R.id.ques_reply_action_layout).setVisibility(View.GONE);
            }
        }, 200);
        inputEdit.clearFocus();
        setMode(MODE_NONE);
        AppEnvUtil.hideSoftInput(inputEdit);
    }

    /**
     * 初始化图片列表
     */
    private void initImageList() {
        // The adapter is built once. Later calls only reattach it and rebind imagePaths.
        if (null == imageAdapter) {
            imageAdapter = new PhotoPickerAdapter(activity, takePhoto);
            imageAdapter.setMaxCount(MAX_IMAGE_COUNT);
        }
        // Five-column grid, although the cap is MAX_IMAGE_COUNT images.
        imageList.setLayoutManager(new GridLayoutManager(activity, 5));
        imageList.setAdapter(imageAdapter);
        imageAdapter.setImages(imagePaths);
        imageList.setHasFixedSize(true);
        imageList.setNestedScrollingEnabled(false);
        // Made visible even when imagePaths is empty.
        imageList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_reply_voice_icon_status:
                // Idle: recording starts only once RECORD_AUDIO is granted. Otherwise a dialog
                // tells the user to enable it in settings, and its button only closes the dialog.
                if (voiceState == 1) {
                    PermissionUtil.checkPermission(activity, new Runnable() {
                        @Override
                        public void run() {
                            voiceState = 2;
                            startVoiceRecord();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            new SmDefaultDialog.Builder(activity)
                                    .setMessage("应用没有获得录音权限，无法录音。请前往设置开启录音权限。")
                                    .setPositiveButton("前往", new SmDefaultDialog.OnClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }, Manifest.permission.RECORD_AUDIO);
                } else if (voiceState == 2) {
                    // Stopping a recording sets state 1, not 3. State 3 is first reached only from
                    // the recorder's onCompleted listener, so playback is possible only after the
                    // recorder has reported a file.
                    voiceState = 1;
                    showVoicePreview();
                    AudioRecordManager.getInstance().stopRecord();
                } else if (voiceState == 3) {
                    // Recorded clip: a tap plays it.
                    voiceState = 4;
                    startVoicePlay();
                } else if (voiceState == 4) {
                    // Playing: a tap stops it. A clip under one second, meaning voiceDuration 0,
                    // is discarded with a toast. Otherwise showVoicePreview stops the player and
                    // shows the paused preview.
                    voiceState = 3;
                    if (voiceDuration < 1) {
                        Toast.makeText(activity, "录音时间太短", Toast.LENGTH_SHORT).show();
                        cancelVoiceRecord();
                    } else {
                        showVoicePreview();
                    }
                }
                break;
            //发送语音
            case R.id.pop_reply_voice_send:
                if (replyBean != null) {
                    sendVoiceReply();
                }
                break;
            //放弃发送语音
            case R.id.pop_reply_voice_cancel:
                cancelVoiceRecord();
                break;
            case R.id.pop_reply_send_btn:
                /**
                 * 提交文字评论
                 */
                if (replyBean != null) {
                    // Text is required even when images are attached; an empty field only produces
                    // a toast. The keyboard is hidden after a delay in both cases.
                    hideKeyboardDelayed();
                    if (TextUtils.isEmpty(inputEdit.getText().toString())) {
                        Toast.makeText(activity, "请输入回复内容", Toast.LENGTH_SHORT).show();
                    } else {
                        uploadImagesAndSend();
                    }
                }
                break;
            case R.id.pop_reply_et:
                // Tapping the field opens the action area and shows the image panel if any images
                // are attached. The keyboard comes up 200 ms later, after the layout change.
                replyLayout.findViewById(R.id.ques_reply_action_layout).setVisibility(View.VISIBLE);
                if (!imagePaths.isEmpty()) {
                    setMode(MODE_IMAGE);
                } else {
                    setMode(MODE_NONE);
                }
                inputEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppEnvUtil.showSoftInput(inputEdit);
                    }
                }, 200);
                break;
            case R.id.pop_reply_voice:
                AppEnvUtil.hideSoftInput(inputEdit);
                // Waits 200 ms for the keyboard to close. It opens the voice panel only if the
                // panel is hidden, so a second tap does not reset a recording through setMode(0).
                inputEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (voiceLayout.getVisibility() == View.GONE) {
                            setMode(0);
                        }
                    }
                }, 200);
                break;
            case R.id.pop_reply_pic:
                hideKeyboardDelayed();
                setMode(MODE_NONE);
                // At the cap, a dialog states the limit (3 with the current constant) and the
                // image list is shown instead of the picker.
                if (imagePaths.size() >= MAX_IMAGE_COUNT) {
                    new SmDefaultDialog.Builder(activity).setMessage(String.format(Locale.CHINESE, "您已经选满%1d张照片，请点击图片预览，选择删除其他图片后再重新选择。", MAX_IMAGE_COUNT)).showPositiveButton(false).setNegativeButton("知道了", null).show();
                    setMode(MODE_IMAGE);
                    break;
                } else {
                    // With some images attached, the tap only shows the list. The picker opens
                    // only when none are attached, so its count is always MAX_IMAGE_COUNT - 0 = 3.
                    if (!imagePaths.isEmpty()) {
                        setMode(MODE_IMAGE);
                        break;
                    }
                    GetPhotoUtil.pickImage(activity, takePhoto, MAX_IMAGE_COUNT - imagePaths.size());
                }
                break;
            case R.id.pop_reply_pick:
                hideKeyboardDelayed();
                // The camera opens only while under the cap; otherwise a dialog explains the
                // limit.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (imagePaths.size() < MAX_IMAGE_COUNT) {
                            GetPhotoUtil.takePhoto(activity, takePhoto);
                        } else {
                            new SmDefaultDialog.Builder(activity).setMessage(String.format(Locale.CHINESE, "您已经添加满%1d张照片，请点击图片预览，选择删除其他图片后再重新拍照。", MAX_IMAGE_COUNT)).showPositiveButton(false).setNegativeButton("知道了", null).show();
                        }
                    }
                };
                setMode(MODE_NONE);
                // With images attached, the image panel is shown first and the camera opens 500 ms
                // later. With none, the camera opens at once.
                if (!imagePaths.isEmpty()) {
                    setMode(MODE_IMAGE_PICK);
                    pickButton.postDelayed(runnable, 500);
                } else {
                    runnable.run();
                }
                break;
            case R.id.pop_reply_face:
                AppEnvUtil.hideSoftInput(inputEdit);
                // Same delayed pattern as the voice button: the face panel opens only if it is
                // hidden, once the keyboard has gone.
                inputEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (faceView.getVisibility() == View.GONE) {
                            setMode(MODE_FACE);
                        }
                    }
                }, 200);
                break;
            case R.id.pop_reply_long_edit:
                // Hands the current target's ids and user name to a full-screen reply editor,
                // started with request code 0 and intentType 1.
                Intent intent = new Intent(activity, QuesAndInformationReplyActivity.class);
                intent.putExtra("intentType", 1);
                intent.putExtra("parentsId", replyBean.getParentsId());
                intent.putExtra("appUserId", replyBean.getAppUserId());
                intent.putExtra("userName", replyBean.getUserName());
                intent.putExtra("stId", replyBean.getStId());
                intent.putExtra("toappuser", replyBean.getToappuser());
                activity.startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 上传图片
     */
    private void uploadImagesAndSend() {
        // Without images, the text goes out with an empty image string. Otherwise the previous
        // upload is cancelled and a new one runs, and the results string it reports becomes the
        // image argument of sendTextReply.
        if (imagePaths.size() == 0) {
            sendTextReply("");
        } else {
            if (uploadTask!=null){
                uploadTask.cancelAll();
            }
            uploadTask = new UploadManager(activity);
            uploadTask.uploadImages(imagePaths);
            // The callback is attached after uploadImages but before start, so it is in place when
            // the task runs.
            uploadTask.setCallback(new UploadManager.ManagerCallback() {
                @Override
                public void onTaskComplete(String results) {
                    sendTextReply(results);
                }

                @Override
                public void onError(Throwable err, int failIndex) {
                    // A failed upload shows a toast; the reply is still sent, without that image.
                    Toast.makeText(activity, String.format(Locale.CHINESE, "第%1d张图片上传失败", failIndex), Toast.LENGTH_SHORT).show();
                }
            });
            uploadTask.start();
        }
    }

    /**
     * 发送语音评论
     * 将语音转化为base64格式发送给服务器
     */
    private void sendVoiceReply() {
        if (TextUtils.isEmpty(voicePath)) {
            Toast.makeText(activity, "音频上传失败，请重新录制", Toast.LENGTH_SHORT).show();
        } else {
            // The file is encoded inside the Observable, so with subscribeOn(io) the read and
            // Base64 conversion run off the main thread. observeOn brings the result back to the
            // main thread for the network call.
            Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    emitter.onNext(AudioRecordCache.encodeBase64File(voicePath));
                    emitter.onComplete();
                }
            });
            // Shown before subscribing; the encoding error path or the reply callback dismisses
            // it.
            progressDialog = new SmProgressDialog.Builder(activity).setMessage("正在提交评论...").show();
            // When the host is an RxAppCompatActivity, bindToLifecycle ties the encoding to the
            // activity's lifecycle. The else branch does the same steps without that binding.
            if (activity instanceof RxAppCompatActivity) {
                observable.compose(((RxAppCompatActivity) activity).bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleReply((String) o);
                    }

                    public void handleReply(String s) {
                        if (TextUtils.isEmpty(s)) {
                            // An empty encoding counts as a failure and goes to onError, which
                            // also dismisses the progress dialog.
                            onError(new Throwable("回复失败（100）"));
                        } else {
                            // For voice replies a parent id of 0 is sent as -1: parentsId 0 sends
                            // -1, while parentsId 12 sends 12. Text replies pass the id unchanged.
                            int parentId = replyBean.getParentsId();
                            if (parentId == 0) {
                                parentId = -1;
                            }
                            NetManagers.getPostModelImpl().postVoiceReply(replyBean.getAppUserId(), replyBean.getAppUserType(), replyBean.getToappuser(), voiceDuration, s, replyBean.getStId(), parentId, new ReplyResultCallback(activity));
                        }
                    }
                });
            } else {
                observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleReply((String) o);
                    }

                    public void handleReply(String s) {
                        if (TextUtils.isEmpty(s)) {
                            onError(new Throwable("回复失败（100）"));
                        } else {
                            int parentId = replyBean.getParentsId();
                            if (parentId == 0) {
                                parentId = -1;
                            }
                            NetManagers.getPostModelImpl().postVoiceReply(replyBean.getAppUserId(), replyBean.getAppUserType(), replyBean.getToappuser(), voiceDuration, s, replyBean.getStId(), parentId, new ReplyResultCallback(activity));
                        }
                    }
                });
            }
        }
    }

    /**
     * 发送文字评论
     */
    private void sendTextReply(String imageUrl) {
        // The text is read at send time. After an image upload, it is whatever the field holds
        // when the upload finishes. Emoji are filtered out before sending.
        String edittext = inputEdit.getText().toString();
        edittext = StringUtils.emojiFilter(edittext);
        progressDialog = new SmProgressDialog.Builder(activity).setMessage("正在提交评论...").show();
        // Both text and voice sends report to ReplyResultCallback, whose onComplete dismisses this
        // dialog.
        NetManagers.getPostModelImpl().addStarsignTarotReply(edittext, replyBean.getAppUserId(), replyBean.getParentsId(), imageUrl, replyBean.getStId(), replyBean.getToappuser(), new ReplyResultCallback(activity));
    }

    /**
     * 延迟隐藏键盘
     */
    public void hideKeyboardDelayed() {
        // Hides the keyboard 200 ms later, the same delay the panel switches use. Nothing happens
        // if the input field is not yet bound.
        if (inputEdit != null) {
            inputEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppEnvUtil.hideSoftInput(inputEdit);
                }
            }, 200);
        }
    }

    /**
     * 切换为不同的回复模式
     *
     * @param mode 新的回复模式
     */
    private void setMode(int mode) {
        // Every mode makes the action area visible, which is why resetReplyBar hides it only after
        // a delay.
        replyLayout.findViewById(R.id.ques_reply_action_layout).setVisibility(View.VISIBLE);
        switch (mode) {
            // Although listed first, default handles only values without their own case, MODE_NONE
            // (4) among them.
            default:
                voiceLayout.setVisibility(View.GONE);
                imageList.setVisibility(View.GONE);
                faceView.setVisibility(View.GONE);
                voiceButton.setImageResource(R.drawable.add_icon_tape_selector);
                faceButton.setImageResource(R.drawable.add_icon_face_selector);
                break;
            case MODE_IMAGE:
            case MODE_IMAGE_PICK:
                voiceLayout.setVisibility(View.GONE);
                imageList.setVisibility(View.VISIBLE);
                faceView.setVisibility(View.GONE);
                voiceButton.setImageResource(R.drawable.add_icon_tape_selector);
                faceButton.setImageResource(R.drawable.add_icon_face_selector);
                break;
            case MODE_FACE:
                voiceLayout.setVisibility(View.GONE);
                imageList.setVisibility(View.GONE);
                faceView.setVisibility(View.VISIBLE);
                voiceButton.setImageResource(R.drawable.add_icon_tape_selector);
                faceButton.setImageResource(R.drawable.add_icon_face_press);
                break;
            // Voice panel. Typed text, unless it is the placeholder, is stored in replyBean before
            // cancelVoiceRecord empties the field, and cancelVoiceRecord then refills the field
            // from replyBean. Typed text therefore survives, while any unsent clip is dropped.
            case 0:
                voiceLayout.setVisibility(View.VISIBLE);
                imageList.setVisibility(View.GONE);
                voiceButton.setImageResource(R.drawable.add_icon_tape_press);
                faceButton.setImageResource(R.drawable.add_icon_face_selector);
                faceView.setVisibility(View.GONE);
                String voiceContent = inputEdit.getText().toString();
                if (!TextUtils.isEmpty(voiceContent) && !TextUtils.equals(VOICE_SENDING_HINT, voiceContent)) {
                    replyBean.setContent(voiceContent);
                }
                cancelVoiceRecord();
                break;
        }
    }


    public void setReplyCompleteListener(ReplyBarController.ReplySentListener replyCompleteListener) {
        this.replySentListener = replyCompleteListener;
    }

    /**
     * Clears the clip, restores the idle voice widgets and calls destroyRecord on the recorder. It
     * does not change voiceState or the input field; cancelVoiceRecord handles those.
     */
    public void resetVoiceRecord() {
        voiceDuration = 0;
        voicePath = "";
        voiceNowText.setText(String.format(Locale.CHINESE, "%1ds", voiceDuration));
        voiceIconStatus.setImageResource(R.drawable.icon_tape);
        voiceStatusBg.setImageResource(R.drawable.pop_reply_voice_start_bg);
        voiceSendLayout.setVisibility(View.GONE);
        voiceTipsText.setVisibility(View.VISIBLE);
        voiceTipsText.setText("点击开始录音");
        voiceNowText.setText(String.format(Locale.CHINESE, "%1ds", 0));
        voiceMaxText.setText(String.format(Locale.CHINESE, "%1ds", VOICE_MAX_SECONDS));
        AudioRecordManager.getInstance().destroyRecord();
    }

    private void startVoiceRecord() {
        // Stops any preview playback before a new recording starts.
        AudioPlayManager.getInstance().stopPlay();
        AudioRecordManager.getInstance().setMaxVoiceDuration(VOICE_MAX_SECONDS);
        voiceIconStatus.setImageResource(R.drawable.icon_play_recording);
        voiceStatusBg.setImageResource(R.drawable.pop_reply_voice_ing_bg);
        voiceTipsText.setVisibility(View.VISIBLE);
        voiceSendLayout.setVisibility(View.GONE);
        voiceTipsText.setText(String.format(Locale.CHINESE, "再次点击将结束录音，录音%1ds将自动停止", VOICE_MAX_SECONDS));
        voiceMaxText.setText(String.format(Locale.CHINESE, "%1ds", VOICE_MAX_SECONDS));
        // Other inputs are locked while recording. cancelVoiceRecord or resetReplyBar unlock them.
        inputEdit.setClickable(false);
        inputEdit.setEnabled(false);
        faceButton.setEnabled(false);
        sendButton.setEnabled(false);
        picButton.setEnabled(false);
        pickButton.setEnabled(false);
        longEditButton.setEnabled(false);
        // voiceButton is the view passed to the recorder. On completion the listener stores the
        // file and the reported length, sets state 3 and shows the preview.
        AudioRecordManager.getInstance().startRecord(voiceButton, new AudioRecordManager.OnRecordCompletedListener() {
            @Override
            public void onCompleted(String path, int voiceLength) {
                voicePath = path;
                voiceDuration = voiceLength;
                voiceState = 3;
                showVoicePreview();
            }

            @Override
            public void audioDBChanged(int level) {
                // Levels 0 to 6 select the first seven volume icons. Any other value, negative or
                // above 6, shows ic_volume_8.
                switch (level) {
                    case 0:
                        voiceIconStatus.setImageResource(R.drawable.ic_volume_1);
                        break;
                    case 1:
                        voiceIconStatus.setImageResource(R.drawable.ic_volume_2);
                        break;
                    case 2:
                        voiceIconStatus.setImageResource(R.drawable.ic_volume_3);
                        break;
                    case 3:
                        voiceIconStatus.setImageResource(R.drawable.ic_volume_4);
                        break;
                    case 4:
                        voiceIconStatus.setImageResource(R.drawable.ic_volume_5);
                        break;
                    case 5:
                        voiceIconStatus.setImageResource(R.drawable.ic_volume_6);
                        break;
                    case 6:
                        voiceIconStatus.setImageResource(R.drawable.ic_volume_7);
                        break;
                    default:
                        voiceIconStatus.setImageResource(R.drawable.ic_volume_8);
                        break;
                }
            }
        });
        // Elapsed-seconds ticker. interval emits 0, 1, 2, … and take(61) ends after 60, about 60
        // seconds in, when onComplete stops the recorder. doOnSubscribe keeps the screen on and
        // zeroes the seek bar before the first tick.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(VOICE_MAX_SECONDS + 1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable d) throws Exception {
                        activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        voiceSeekBar.setMax(VOICE_MAX_SECONDS);
                        voiceSeekBar.setProgress(0);
                        voiceNowText.setText(String.format(Locale.CHINESE, "%1ds", 0));
                    }
                }).subscribe(new SimpleSubscriber(activity) {
            @Override
            public void onNext(Object o) {
                handleTick((Long) o);
            }

            @Override
            public void onSubscribe(Disposable d) {
                // The Disposable is stored so showVoicePreview and cancelVoiceRecord can stop the
                // ticker early.
                recordTimer = d;
            }

            public void handleTick(Long seconds) {
                // The tick is the elapsed seconds: tick 7 sets voiceDuration to 7 and shows "7s".
                voiceDuration = (int) (0 + seconds);
                voiceSeekBar.setProgress(voiceDuration);
                voiceNowText.setText(String.format(Locale.CHINESE, "%1ds", voiceDuration));
            }

            @Override
            public void onComplete() {
                super.onComplete();
                AudioRecordManager.getInstance().stopRecord();
                activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    private void startVoicePlay() {
        if (!TextUtils.isEmpty(voicePath)) {
            AudioPlayManager.getInstance().startPlay(activity, Uri.parse(voicePath), new IAudioPlayListener() {
                @Override
                public void onStart(Uri uri) {
                    // Runs voiceDuration + 1 ticks: a 5-second clip emits 0 to 5, ending about 5
                    // seconds in. The seek bar maximum is set to voiceDuration so the ticks fill
                    // it.
                    Observable.interval(0, 1, TimeUnit.SECONDS)
                            .take(voiceDuration + 1)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(@NonNull Disposable d) throws Exception {
                                    activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    voiceIconStatus.setImageResource(R.drawable.icon_play_recording);
                                    voiceStatusBg.setImageResource(R.drawable.pop_reply_voice_ing_bg);
                                    voiceSendLayout.setVisibility(View.VISIBLE);
                                    voiceTipsText.setVisibility(View.GONE);
                                    voiceSeekBar.setMax(voiceDuration);
                                    voiceNowText.setText(String.format(Locale.CHINESE, "%1ds", 0));
                                    voiceMaxText.setText(String.format(Locale.CHINESE, "%1ds", voiceDuration));
                                }
                            }).subscribe(new SimpleSubscriber(activity) {
                        @Override
                        public void onNext(Object o) {
                            handleTick((Long) o);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            playTimer = d;
                        }

                        public void handleTick(Long seconds) {
                            int position = (int) (0 + seconds);
                            voiceSeekBar.setProgress(position);
                            voiceNowText.setText(String.format(Locale.CHINESE, "%1ds", position));
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            voiceSeekBar.setProgress(0);
                        }
                    });
                }

                @Override
                public void onStop(Uri uri) {
                    // An external stop disposes the ticker, resets the bar and lets the screen
                    // turn off again.
                    if (playTimer != null) {
                        playTimer.dispose();
                    }
                    voiceSeekBar.setProgress(0);
                    activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                @Override
                public void onComplete(Uri uri) {
                    // Natural end of playback returns to state 3 and the preview, so the next tap
                    // plays the clip again.
                    voiceState = 3;
                    showVoicePreview();
                    activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        } else {
            Toast.makeText(activity, "语音文件播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 展示录音预览
     */
    private void showVoicePreview() {
        // Called after recording, after playback and on a tap during playback, so it stops
        // whichever ticker exists and, when a playback ticker exists, also the player.
        voiceSeekBar.setProgress(0);
        if (recordTimer != null) {
            recordTimer.dispose();
        }
        if (playTimer != null) {
            playTimer.dispose();
            AudioPlayManager.getInstance().stopPlay();
        }
        activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        voiceNowText.setText(String.format(Locale.CHINESE, "%1ds", 0));
        voiceMaxText.setText(String.format(Locale.CHINESE, "%1ds", voiceDuration));
        voiceIconStatus.setImageResource(R.drawable.icon_halt);
        voiceStatusBg.setImageResource(R.drawable.pop_reply_voice_ing_bg);
        voiceSendLayout.setVisibility(View.VISIBLE);
        voiceTipsText.setVisibility(View.GONE);
        // The text send button stays off in preview. The clip is sent with the separate voice send
        // button.
        sendButton.setEnabled(false);
        // The typed text is stored unless it is the placeholder: "hi" is kept in replyBean while
        // the field shows the placeholder. Without the equality check, a second preview would
        // store the placeholder itself as content.
        final String voiceText = inputEdit.getText().toString();
        if (!TextUtils.isEmpty(voiceText) && !TextUtils.equals(VOICE_SENDING_HINT, voiceText)) {
            replyBean.setContent(voiceText);
        }
        inputEdit.setText(VOICE_SENDING_HINT);
        inputEdit.setClickable(false);
        inputEdit.setEnabled(false);
        faceButton.setEnabled(false);
        picButton.setEnabled(false);
        pickButton.setEnabled(false);
        longEditButton.setEnabled(false);
    }

    /**
     * 录音取消
     */
    private void cancelVoiceRecord() {
        if (recordTimer != null) {
            recordTimer.dispose();
        }
        if (playTimer != null) {
            playTimer.dispose();
        }
        voiceState = 1;
        // Resets the clip and voice widgets. State 1 is set just before, so the next icon tap
        // starts a fresh recording.
        resetVoiceRecord();
        inputEdit.setEnabled(true);
        inputEdit.setClickable(true);
        inputEdit.setText("");
        // Brings back the stored text with its expression spans rebuilt and the cursor placed at
        // the end.
        if (!TextUtils.isEmpty(replyBean.getContent())) {
            SpannableString spannableString = ExpressionUtil.getExpressionString(activity, replyBean.getContent());
            inputEdit.setText(spannableString);
            inputEdit.setSelection(spannableString.length());
        }
        faceButton.setEnabled(true);
        picButton.setEnabled(true);
        pickButton.setEnabled(true);
        sendButton.setEnabled(true);
        longEditButton.setEnabled(true);
        // Tells the recorder to drop any recording in progress, after the UI has been restored.
        AudioRecordManager.getInstance().willCancelRecord();
    }

    /**
     * 清除图片显示
     */
    public void clearImages() {
        //清空UI
        if (imageAdapter != null) {
            // The adapter gets a fresh empty list; imagePaths itself is left alone here, and
            // resetInput replaces it.
            imageAdapter.setImages(new ArrayList<String>());
            imageAdapter.notifyDataSetChanged();
        }
    }

    public void resetFace() {
        faceView.reset();
    }

    /**
     * Full reset used for a new target and after a successful send. It clears the text and the
     * stored content, images, voice and face panels, then closes every panel.
     */
    public void resetInput() {
        AudioRecordManager.getInstance().setMaxVoiceDuration(VOICE_MAX_SECONDS);
        inputEdit.setText("");
        replyBean.setContent("");
        // A new list is assigned rather than the old one being cleared, so a list adopted through
        // setImagePaths is not emptied for its owner.
        imagePaths = new ArrayList<>();
        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }
        resetVoiceRecord();
        clearImages();
        resetFace();
        setMode(MODE_NONE);
    }


    public void addImagePaths(List<String> paths) {
        // Appends to the list: two attached plus one added gives three. No cap is applied here;
        // only the picker count and the adapter's max limit it.
        imagePaths.addAll(paths);
        if (imagePaths.isEmpty()) {
            imageList.setVisibility(View.GONE);
        } else {
            imageList.setVisibility(View.VISIBLE);
        }
        // The first call builds the adapter through initImageList, which also makes the list
        // visible.
        if (imageAdapter == null) {
            initImageList();
        }
        imageAdapter.setImages(imagePaths);
        imageAdapter.notifyDataSetChanged();
    }

@Override
public void setReplyTemp(ReplyTempBean replyBean) {
    // The check compares references. The same instance does nothing, while an equal but different
    // instance still goes through the switch.
    if (this.replyBean!=replyBean) {
        inputEdit.clearFocus();
        confirmSwitchReply(replyBean);
    }
}

    @Override
    public ReplyTempBean getReplyTemp() {
        return replyBean;
    }
    @Override
    public void clear() {
        replyLayout.setVisibility(View.VISIBLE);
        // Reopens the bar for the current target with the hint "回复" plus its user name and a
        // colon, then raises the keyboard after 100 ms.
        inputEdit.setHint(String.format(Locale.CHINESE, "回复%1s:", replyBean.getUserName()));
        inputEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Null check inside the delayed task, which runs 100 ms after it is posted.
                if (inputEdit!=null) {
                    AppEnvUtil.showSoftInput(inputEdit);
                }
            }
        }, 100);
    }
    public void setImagePaths(ArrayList<String> imagePaths) {
        // Keeps the caller's list itself, so later addImagePaths calls append into that same list.
        this.imagePaths = imagePaths;
        if (this.imagePaths.isEmpty()) {
            imageList.setVisibility(View.GONE);
        } else {
            imageList.setVisibility(View.VISIBLE);
        }
        if (imageAdapter == null) {
            initImageList();
        }
        imageAdapter.setImages(this.imagePaths);
        imageAdapter.notifyDataSetChanged();
    }

    private void confirmSwitchReply(final ReplyTempBean holder) {
        // The text is measured after trimming. The prompt appears only at 30 characters or more
        // with the flag unset; 29 characters switch silently and the text is discarded by
        // resetInput.
        String content = inputEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(content)&&content.length()>=30&&!skipDraftPrompt) {
            // Non-cancelable, so the user must choose one of three options: save, don't save or
            // keep editing.
            new AlertDialog.Builder(activity).setTitle("保存之前的回复到草稿箱？").setItems(new String[]{"保存", "不保存", "继续编辑"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    switch (which) {
                        case 0:
                            // Saving happens before replyBean becomes the new target, so
                            // saveDraft writes into the previous target's bean.
                            saveDraft();
                            replyBean = holder;
                            inputEdit.setHint(String.format(Locale.CHINESE, "回复%1s:", holder.getUserName()));
                            resetInput();
                            break;
                        case 1:
                            replyBean = holder;
                            inputEdit.setHint(String.format(Locale.CHINESE, "回复%1s:", holder.getUserName()));
                            // Set so the next pause skips its autosave and the next target switch
                            // skips the prompt.
                            skipDraftPrompt = true;
                            resetInput();
                            break;
                        case 2:
                            // Keep editing: the target is unchanged and the hint is restored for
                            // the current target.
                            inputEdit.setHint(String.format(Locale.CHINESE, "回复%1s:", replyBean.getUserName()));
                            break;
                    }
                }
            }).setCancelable(false).show();
        } else {
            // A silent switch clears the flag, so the next long draft triggers the prompt again.
            skipDraftPrompt=false;
            replyBean = holder;
            inputEdit.setHint(String.format(Locale.CHINESE, "回复%1s:", holder.getUserName()));
            resetInput();
        }
    }

    /**
     * Writes only when the field has text. It stores the emoji-filtered text and a "yyyy-MM-dd
     * HH:mm:ss" timestamp, then adopts the bean returned by createOrUpdate as replyBean.
     */
    private void saveDraft() {
        try {
            if (replyTempDao!=null) {
                String content = inputEdit.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    replyBean.setContent(StringUtils.emojiFilter(content));
                    SimpleDateFormat myFmt = (SimpleDateFormat) DateFormat.getInstance();
                    myFmt.applyPattern("yyyy-MM-dd HH:mm:ss");
                    String date= myFmt.format(new Date(System.currentTimeMillis()));

                    replyBean.setCreattime(date);
                    replyBean=replyTempDao.createOrUpdate(replyBean);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared result handler for text and voice replies. A server code of 1 means the reply was
     * accepted.
     */
    private class ReplyResultCallback extends ResultUICallback {

        @Override
        public void onNext(Object o) {
            handleReplyResult((ReturnJson) o);
        }

        public ReplyResultCallback(Activity activity) {
            super(activity);
        }

    public void handleReplyResult(ReturnJson returnJson) {
        // On success it shows the server message, deletes this target's draft, sets
        // skipDraftPrompt, resets the input and bar, and notifies the listener. Any other code
        // goes to onError with the server's message.
        if (returnJson.getCode() == 1) {
            Toast.makeText(activity, returnJson.getContent(), Toast.LENGTH_SHORT).show();
            if(replyTempDao!=null){
                try {
                    replyTempDao.delete(replyBean);
                    skipDraftPrompt=true;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            resetInput();
            resetReplyBar();
            if (replySentListener != null) {
                replySentListener.onReplySent();
            }
        } else {
            onError(new Throwable(returnJson.getContent()));
        }
    }

        @Override
        public void onComplete() {
            // Dismissing here closes the progress dialog on every completed request, whatever code
            // the server returned.
            super.onComplete();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Called after a reply is accepted and the bar has been reset.
     */
    public interface ReplySentListener {
        void onReplySent();
    }

    /**
     * 停止播放，内容较长时保存草稿到数据库
     */
    public void onHostPaused() {
        // Host pause hook. It stops playback, then autosaves when the trimmed text is over 50
        // characters, so exactly 50 is not saved. That threshold is higher than the 30 used by the
        // switch prompt. Finally it closes the panels.
        AudioPlayManager.getInstance().stopPlay();
        if (!skipDraftPrompt) {
            final String content = inputEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(content)&&content.length()>50) {
                saveDraft();
            }
        }
        setMode(MODE_NONE);
    }
}
