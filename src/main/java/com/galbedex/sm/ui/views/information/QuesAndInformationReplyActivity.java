/*
 * Runs a reply screen for a question or information post. It reads the target ids, the user name
 * and any prefilled text from the launching Intent, or from the instance state after recreation,
 * and lets the user type text with expressions and attach up to three images. Sending either posts
 * the text directly or first uploads the images through UploadManager and passes its result string
 * to submitReply, which calls addStarsignTarotReply. A ReplyTempBean draft copies the ids and is
 * written through replyDao when the screen is left with unsent text. The saved flag stops onPause
 * from writing the draft again once the user has discarded it or the reply has succeeded.
 */
package com.galbedex.sm.ui.views.information;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galbedex.base.dao.GenericOrmDao;
import com.galbedex.base.dao.entity.ReplyTempBean;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.interceptor.UploadManager;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.net.service.MultiRequest;
import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.util.GetPhotoUtil;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.base.BaseTakePhotoActivity;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.util.ExpressionDialog;

import java.io.File;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** 问答与资讯回复页面 */
public class QuesAndInformationReplyActivity extends BaseTakePhotoActivity
    implements View.OnClickListener, AdapterView.OnItemClickListener {

  /**
   * These keys serve both as Intent extras read in initViewsAndEvents and as Bundle keys in
   * onSaveInstanceState, so launching code must use the same constants.
   */
  public static final String INTENT_TYPE = "intentType";
  public static final String PARENTS_ID = "parentsId";
  public static final String APP_USER_ID = "appUserId";
  public static final String USER_NAME = "userName";
  public static final String ST_ID = "stId";
  public static final String TO_APP_USER = "toappuser";
  public static final String CONTENT = "content";
  private static final String TAG = "QuesAndInformationReplyActivity";

  /**
   * Static, so its value is shared by every instance of this screen; the only write shown here
   * clears it when a submit result arrives.
   */
  public static String pendingReply = null;
  UploadManager uploadManager;
  GenericOrmDao<ReplyTempBean> replyDao;
  private int parentsId;
  private int appUserId;
  private int stId;
  private int toAppUser;
  private EditText replyEdit;
  private List<String> imagePaths;
  private int imageSize;
  private ImageGridAdapter gridAdapter;
  private ReplyTempBean replyTemp;
  private SmProgressDialog progressDialog;
  private MultiRequest multiRequest;
  private Bundle savedState;
  private String content;
  /**
   * When true, the draft no longer needs writing, either because the user chose not to save or
   * because the reply succeeded; onPause checks it before calling saveDraft.
   */
  private boolean saved;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Stored before calling super so that the field is already set when initViewsAndEvents later
    // reads it to restore the ids and the text.
    savedState = savedInstanceState;
    super.onCreate(savedInstanceState);
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_information_detail_reply;
  }

  @Override
  protected void initViewsAndEvents() {
    try {
      // If the DAO cannot be created, replyDao stays null, and saveDraft and the success path both
      // skip their database work.
      replyDao = new GenericOrmDao<>(getHelper().getReplyTempBeanDao());
    } catch (SQLException e) {
      e.printStackTrace();
    }

    Intent intent = getIntent();
    // A missing extra gives -1, which takes the same branch as any value other than 1.
    int intentType = intent.getIntExtra(INTENT_TYPE, -1);
    parentsId = intent.getIntExtra(PARENTS_ID, 0);
    appUserId = intent.getIntExtra(APP_USER_ID, 0);
    String userName = intent.getStringExtra(USER_NAME);
    content = intent.getStringExtra(CONTENT);

    // The fallback name is used both in the title bar and in the draft bean.
    if (TextUtils.isEmpty(userName)) userName = "楼主";
    stId = intent.getIntExtra(ST_ID, 0);
    toAppUser = intent.getIntExtra(TO_APP_USER, 0);
    findViewById(R.id.ib_back).setOnClickListener(this);
    TextView topBarTextView = (TextView) findViewById(R.id.tv_topbar_title);
    topBarTextView.setText("回复 \"" + userName + "\"");
    findViewById(R.id.toolbar_right_ib).setVisibility(View.GONE);

    findViewById(R.id.btn_reply).setOnClickListener(this);
    findViewById(R.id.btn_reply).setVisibility(View.VISIBLE);
    replyEdit = (EditText) findViewById(R.id.et_reply);

    // Type 1 hides the image picker button, so no images can be attached. Every other value,
    // including the -1 default, enables it. The tag view is hidden in both branches.
    if (1 == intentType) {
      findViewById(R.id.ib_img_picker).setVisibility(View.GONE);
      findViewById(R.id.tv_reply_tag).setVisibility(View.GONE);
    } else {
      findViewById(R.id.ib_img_picker).setOnClickListener(this);
      findViewById(R.id.tv_reply_tag).setVisibility(View.GONE);
    }
    findViewById(R.id.ib_emoticon_picker).setOnClickListener(this);
    imagePaths = new ArrayList<>();
    // Three square cells share the screen width minus 32dp. For example, a 1080px screen at
    // density 3 gives (1080 - 96) / 3 = 328px per cell.
    imageSize = (DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 32.0F)) / 3;
    gridAdapter = new ImageGridAdapter();
    GridView imageGrid = (GridView) findViewById(R.id.gv_img_picker);
    imageGrid.setAdapter(gridAdapter);
    imageGrid.setOnItemClickListener(this);
    multiRequest = NetManagers.getStarsignTarotManager();

    // After recreation, the bundle written by onSaveInstanceState overrides the Intent values,
    // including the text typed so far. The content defaults to an empty string.
    if (savedState != null) {
      appUserId = savedState.getInt(APP_USER_ID, 0);
      parentsId = savedState.getInt(PARENTS_ID, 0);
      stId = savedState.getInt(ST_ID, 0);
      toAppUser = savedState.getInt(TO_APP_USER, 0);
      content = savedState.getString(CONTENT, "");
    }

    // ExpressionUtil turns expression codes in the text into spans, so restored or prefilled text
    // shows with its expressions.
    if (!TextUtils.isEmpty(content)) {
      SpannableString spannableString = ExpressionUtil.getExpressionString(this, content);
      replyEdit.setText(spannableString);
    }

    // 实例化草稿实体bean
    replyTemp = new ReplyTempBean();
    replyTemp.setParentsId(parentsId);
    replyTemp.setAppUserId(appUserId);
    replyTemp.setUserName(userName);
    replyTemp.setStId(stId);
    replyTemp.setToappuser(toAppUser);
    // Only the draft copy is filtered; the edit box keeps the unfiltered text set just above.
    content = StringUtils.emojiFilter(content);
    replyTemp.setContent(content);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_reply:
        // Text is required even when images are attached.
        if (TextUtils.isEmpty(replyEdit.getText().toString())) {
          Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
        } else {
          submit();
        }
        break;
      case R.id.ib_back:
        // Matches onBackPressed: with empty text the screen closes at once, otherwise the user is
        // asked about the draft.
        if (TextUtils.isEmpty(replyEdit.getText().toString())) {
          finish();
        } else {
          showSaveDraftDialog();
        }
        break;
      case R.id.ib_img_picker:
        showImagePicker(this, imagePaths);
        break;
      case R.id.ib_emoticon_picker:
        ExpressionDialog.newInstance().show(this, replyEdit);
        break;
      default:
        break;
    }
  }

  /**
   * Item 0 saves and closes, and item 1 sets saved so that onPause skips the draft before closing.
   * Item 2 only dismisses the dialog and leaves the screen open.
   */
  private void showSaveDraftDialog() {
    SpannableString string = new SpannableString("不保存");
    string.setSpan(
        new ForegroundColorSpan(Color.RED), 0, string.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    new AlertDialog.Builder(this)
        .setItems(
            new CharSequence[] {"保存草稿", string, "取消"},
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (i == 0) {
                  saveDraft();
                  finish();
                } else if (i == 1) {
                  saved = true;
                  finish();
                }
              }
            })
        .create()
        .show();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // 添加图片点击后, 查看大图.
    GetPhotoUtil.openImageSelectPage(this, (ArrayList<String>) imagePaths, position);
  }

  /** @param c 用于弹出对话框的 Context */
  protected void showImagePicker(Context c, final List<String> imagePaths) {
    new AlertDialog.Builder(c)
        .setTitle("上传回复图片")
        .setItems(
            new String[] {"从图库选择", "拍照", "取消"},
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                  case 0:
                    // Gallery selection is capped at the remaining slots. For example, with one
                    // image already attached, count is 3 - 1 = 2.
                    if (imagePaths != null && imagePaths.size() >= 3) {
                      Toast.makeText(
                              QuesAndInformationReplyActivity.this, "最多选择3张图片!", Toast.LENGTH_SHORT)
                          .show();
                    } else if(imagePaths == null){
                      // A null list means nothing is attached yet, so all three slots are offered.
                      GetPhotoUtil.pickImage(
                              QuesAndInformationReplyActivity.this, getTakePhoto(), 3);
                    } else {
                      int count = 3 - imagePaths.size();
                      GetPhotoUtil.pickImage(
                              QuesAndInformationReplyActivity.this, getTakePhoto(), count);
                    }
                    break;
                  case 1:
                    // The camera returns a single photo, so only the full-list check is needed
                    // here.
                    if (imagePaths != null && imagePaths.size() >= 3) {
                      Toast.makeText(
                              QuesAndInformationReplyActivity.this, "最多选择3张图片!", Toast.LENGTH_SHORT)
                          .show();
                    } else {
                      GetPhotoUtil.takePhoto(
                              QuesAndInformationReplyActivity.this, getTakePhoto());
                    }
                    break;
                  case 2:
                    dialog.dismiss();
                    dialog.cancel();
                    break;
                  default:
                    break;
                }
              }
            })
        .show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The helper hands back a complete list, which replaces the field instead of being appended to
    // it. The grid is then refreshed.
    GetPhotoUtil.onImagePageActivityResult(
        requestCode,
        resultCode,
        data,
        new GetPhotoUtil.OnImageResultCallBack() {
          @Override
          public void onResult(ArrayList<String> imagePaths) {
            QuesAndInformationReplyActivity.this.imagePaths = imagePaths;
            gridAdapter.notifyDataSetChanged();
          }
        });
  }

  @Override
  protected void onGetPhoto(List photos) {
    // New photos are appended. The three-image cap depends on the count passed to the picker in
    // showImagePicker.
    imagePaths.addAll(photos);
    gridAdapter.notifyDataSetChanged();
  }

  /** 提交回复, 有图片时先上传图片 */
  private void submit() {
    // Without images, the reply is sent at once with an empty images string.
    if (imagePaths.size() == 0) {
      submitReply("");
    } else {
      uploadManager = new UploadManager(this);
      // The callback is attached after the images are queued but before start, so it is in place
      // before any upload runs.
      uploadManager.uploadImages(imagePaths);
      uploadManager.setCallback(
          new UploadManager.ManagerCallback() {
            @Override
            public void onTaskComplete(String result) {
              submitReply(result);
            }

            @Override
            public void onError(Throwable e, int index) {
              Toast.makeText(
                      QuesAndInformationReplyActivity.this,
                      String.format(Locale.CHINESE, "第%1d张图片上传失败", index),
                      Toast.LENGTH_SHORT)
                  .show();
            }
          });
      uploadManager.start();
    }
  }

  /**
   * Reads the current text instead of the content field, so edits made after initViewsAndEvents
   * are what gets sent.
   */
  private void submitReply(String images) {
    String content = replyEdit.getText().toString();
    // 过滤 emoji 字符
    content = StringUtils.emojiFilter(content);
    // The dialog is kept in a field so that both the success path and onComplete can dismiss it.
    progressDialog = new SmProgressDialog.Builder(this).setMessage("正在提交评论...").show();

    ResultUICallback subscription =
        new ResultUICallback(this) {
          @Override
          public void onNext(Object o) {
            ReturnJson json = (ReturnJson) o;
            handleResult(json);
          }

          public void handleResult(ReturnJson json) {
            // Cleared for every result, whatever the code.
            pendingReply = null;
            // A code of 1 means success; any other code is treated as an error below.
            if (json.getCode() == 1) {
              if (replyDao != null) {
                try {
                  // Removes the stored draft. Setting saved then keeps the onPause triggered by
                  // finish from writing the draft again.
                  replyDao.delete(replyTemp);
                  saved = true;
                } catch (SQLException e) {
                  e.printStackTrace();
                }
              }

              progressDialog.dismiss();
              Toast.makeText(QuesAndInformationReplyActivity.this, json.getContent(), Toast.LENGTH_SHORT).show();
              // Clears every entry in this preferences file once a reply succeeds.
              SharedPreferences sharedPreferences = QuesAndInformationReplyActivity.this.getSharedPreferences("com.galbedex.sm.answertext", Context.MODE_APPEND);
              SharedPreferences.Editor edit = sharedPreferences.edit();
              edit.clear();
              edit.apply();
              // Result code 22 lets the launching screen tell that a reply was posted.
              QuesAndInformationReplyActivity.this.setResult(22);
              QuesAndInformationReplyActivity.this.finish();
            } else {
              // Routes the server's message through the callback's error handling.
              onError(new Throwable(json.getContent()));
            }
          }

          @Override
          public void onComplete() {
            super.onComplete();
            // Guards against onComplete arriving when no dialog has been created.
            if (progressDialog != null) progressDialog.dismiss();
          }
        };
    NetManagers.getPostModelImpl().addStarsignTarotReply(
        content, appUserId, parentsId, images, stId, toAppUser, subscription);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(APP_USER_ID, appUserId);
    outState.putInt(PARENTS_ID, parentsId);
    outState.putInt(ST_ID, stId);
    outState.putInt(TO_APP_USER, toAppUser);
    // Saves the live text, so the text typed so far survives recreation through the CONTENT key.
    content = replyEdit.getText().toString();
    outState.putString(CONTENT, content);
  }

  @Override
  public void onBackPressed() {
    // The soft keyboard is hidden before the dialog may appear.
    AppEnvUtil.hideSoftInput(replyEdit);
    if (TextUtils.isEmpty(replyEdit.getText().toString())) {
      super.onBackPressed();
    } else {
      showSaveDraftDialog();
    }
  }

  /**
   * Does nothing when the DAO is missing or the text is empty, so an empty draft is never stored.
   */
  private void saveDraft() {
    try {
      if(replyDao != null){
        content = replyEdit.getText().toString();
        if (!TextUtils.isEmpty(content)) {
          replyTemp.setContent(content);
          // The timestamp uses the pattern yyyy-MM-dd HH:mm:ss in the default locale.
          SimpleDateFormat format = (SimpleDateFormat) DateFormat.getInstance();
          format.applyPattern("yyyy-MM-dd HH:mm:ss");
          String currentTime = format.format(new Date(System.currentTimeMillis()));
          replyTemp.setCreattime(currentTime);
          // The bean returned by the DAO replaces the field, so later saves and the delete on
          // success use that instance.
          replyTemp = replyDao.createOrUpdate(replyTemp);
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onDestroy() {
    // Stops pending uploads so that no callback reaches this screen after it is destroyed.
    if (uploadManager != null) uploadManager.cancelAll();
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    // Runs on every pause, including when the app is backgrounded, so unsent text is kept unless
    // saved is set.
    if (!saved) saveDraft();
    super.onPause();
  }

  private class ImageGridAdapter extends BaseAdapter {
    /**
     * Holds the views created in getView, indexed by grid position; getViews exposes the array.
     */
    private View[] views = new View[5];

    @Override
    public Object getItem(final int position) {
      return getPath(position);
    }

    public ImageGridAdapter() {
      super();
    }

    @Override
    public int getCount() {
      // A null list shows as an empty grid.
      return imagePaths != null ? imagePaths.size() : 0;
    }

    public String getPath(int position) {
      return imagePaths != null ? imagePaths.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
      return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
      ImageView imageView;
      // A new cell is made only when no view is recycled; each cell is a square of imageSize,
      // cropped to fill.
      if (convertView == null) {
        imageView = new ImageView(QuesAndInformationReplyActivity.this);
        AbsListView.LayoutParams lp =
            new AbsListView.LayoutParams(imageSize, imageSize);
        imageView.setLayoutParams(lp);
        imageView.setAdjustViewBounds(false);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        views[position] = imageView;
      } else {
        imageView = (ImageView) convertView;
      }

      String path = getPath(position);
      // For an empty path, no new image is loaded and the view keeps whatever it already shows.
      if (!TextUtils.isEmpty(path)) {
        Uri imageUri = Uri.fromFile(new File(path));
        Glide.with(QuesAndInformationReplyActivity.this)
            .load(imageUri)
            .placeholder(R.drawable.icon_default)
            .error(R.drawable.icon_default)
            .into(imageView);
      }
      return imageView;
    }

    public View[] getViews() {
      return views;
    }
  }
}
