/*
 * Queues single-file uploads, each wrapped in an UploadItem that posts the file over
 * HttpURLConnection on the io scheduler and reports back on the main thread. uploadImages and
 * uploadVoice only add items to the shared task list; start must be called afterwards to run them.
 * Each success appends its server reply to uploadedUrls with #, and each success or failure bumps
 * completedCount. When that count reaches the number of queued items, the optional UploadDialog is
 * dismissed and onTaskComplete receives the joined string. The list, the count and the joined
 * string only grow, so items queued by both methods share one completion.
 */
package com.galbedex.base.net.interceptor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galbedex.base.BaseNetConfig;
import com.galbedex.base.net.http.GzipUtils;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.BitmapUtil;
import com.galbedex.base.util.Formater;
import com.galbedex.base.views.widget.dialog.UploadDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadManager {
    /**
     * Needed only to build the UploadDialog.
     */
    private Context context;
    /**
     * Every item queued by either upload method. Its size is the number completedCount must reach.
     */
    private ArrayList<UploadItem> tasks = new ArrayList<UploadItem>();
    /**
     * Suffix passed to the most recently queued items. The .jpg suffix makes UploadItem rescale
     * the file before sending.
     */
    private String suffix;

    public void setCallback(ManagerCallback callback) {
        this.callback = callback;
    }

    /**
     * Must be set before start to receive results. Each use is null-checked, so results are
     * dropped when it is unset.
     */
    private ManagerCallback callback;
    public static final String IMAGE_SUFFIX = ".jpg";
    public static final String VOICE_SUFFIX = ".voice";

    /**
     * Marker that uploadImage returns for a failed request or a server reply of 0. The item's
     * Observable turns it into an error.
     */
    protected static String SUCCESS_MARK = "success";
    protected static String FAIL_MARK = "fail";
    /**
     * Created only by uploadImages when showDialog is true. It holds one progress row per file,
     * addressed by the item's index.
     */
    private UploadDialog dialog;
    /**
     * Shared by all tasks of this manager. The completion callback fires when it reaches the number
     * of queued tasks.
     */
    private int completedCount;
    /**
     * Server replies of successful items, joined with # in the order they finish rather than queue
     * order. It is null until the first success, so onTaskComplete receives null when every item
     * fails.
     */
    private String uploadedUrls;
    /**
     * Set only by the two-argument constructor; otherwise false, and no dialog is shown.
     */
    private boolean showDialog;

    /**
     * onTaskComplete fires once every queued item has finished. onError fires for each failed item
     * with its index in the list given to the queuing call.
     */
    public interface ManagerCallback {
        void onTaskComplete(String result);

        void onError(Throwable error, int i);
    }

    public UploadManager(Context context) {
        this.context = context;
    }

    public UploadManager(Context context, boolean showDialog) {
        this.context = context;
        this.showDialog = showDialog;
    }

    /**
     * Queues one item per path without starting anything; start runs them.
     */
    public void uploadImages(List<String> files) {
        suffix = IMAGE_SUFFIX;
        if (showDialog) {
            dialog = new UploadDialog(context, files); // 加载自定义view
        }
        for (int i = 0; i < files.size(); i++) {
            final int index = i;
            // index is captured per item, so the dialog row and the error report refer to this
            // file's position in the list.
            tasks.add(new UploadItem(files.get(i), suffix) {
                @Override
                protected void publishProgress(int p) {
                    if (dialog != null) {
                        // p is a percentage from 0 to 100, computed in uploadImage.
                        dialog.getProgressViewpro(index).setProgress(p); // 设置进度条
                        dialog.getProgressViewTextView(index).setText(p + "%");
                    }
                }

                @Override
                protected void uploadSuccess(String result) {
                    // The first reply is stored as it is, and later ones are appended after #:
                    // replies a then b give a#b.
                    if (TextUtils.isEmpty(uploadedUrls)) {
                        uploadedUrls = result;
                    } else {
                        uploadedUrls = uploadedUrls + "#" + result;
                    }
                    if (dialog != null) {
                        dialog.getProgressView(index).setViewHide();
                    }
                    Log.d("upload", "上传成功" + index);
                }

                @Override
                protected void uploadError(Throwable error) {
                    if (dialog != null) {
                        dialog.getProgressViewTextView(index).setText("失败");
                    }
                    if (callback != null) {
                        callback.onError(error, index);
                    }
                    // Disposes this item's subscription. The subscriber still calls onComplete
                    // after uploadError, so a failed item counts toward completion.
                    this.stop();
                }

                @Override
                protected void onComplete() {
                    // The cap keeps completedCount from passing the task count.
                    if (completedCount < tasks.size()) {
                        completedCount++;
                    }
                    // Reached by the last item to finish, whether it succeeded or failed. With
                    // three queued items, the third completion triggers the dismissal and the
                    // callback.
                    if (completedCount >= tasks.size()) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (callback != null) {
                            callback.onTaskComplete(uploadedUrls);
                        }
                    }
                }
            });
        }
    }

    /**
     * Queues a single voice upload. No dialog is created, progress is ignored, and the .voice
     * suffix skips image rescaling.
     */
    public void uploadVoice(String filePath) {
        suffix = VOICE_SUFFIX;
        ArrayList<String> files = new ArrayList<>();
        files.add(filePath);
        for (int i = 0; i < files.size(); i++) {
            final int index = i;
            tasks.add(new UploadItem(files.get(i), suffix) {
                @Override
                protected void publishProgress(int p) {
                }

                @Override
                protected void uploadSuccess(String result) {
                    if (TextUtils.isEmpty(uploadedUrls)) {
                        uploadedUrls = result;
                    } else {
                        uploadedUrls = uploadedUrls + "#" + result;
                    }
                    Log.d("upload", "上传成功" + index);
                }

                @Override
                protected void uploadError(Throwable error) {
                    if (callback != null) {
                        callback.onError(error, index);
                    }
                    this.stop();
                }

                @Override
                protected void onComplete() {
                    if (completedCount < tasks.size()) {
                        completedCount++;
                    }
                    if (completedCount >= tasks.size()) {
                        // Only a dialog created by an earlier uploadImages call on this manager
                        // can be dismissed here.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (callback != null) {
                            callback.onTaskComplete(uploadedUrls);
                        }
                    }
                }
            });
        }
    }

    /**
     * Subscribes every item in the list. A second call subscribes them again and repeats their
     * uploads.
     */
    public void start() {
        if (dialog != null) {
            dialog.show();
        }
        for (UploadItem task : tasks) {
            task.execute();
        }
    }

    /**
     * Items that were not queued by this manager are ignored.
     */
    public void cancelTask(UploadItem uploadItem) {
        if (tasks.contains(uploadItem)) {
            uploadItem.stop();
        }
    }

    /**
     * Disposes every item and closes the dialog. completedCount and uploadedUrls are left as they
     * are.
     */
    public void cancelAll() {
        for (UploadItem uploadItem : tasks) {
            uploadItem.stop();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private String postDynamicFiles(List<String> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uid", "1066789")
                .addFormDataPart("content", "文件文件");
        Iterator<String> iterator = files.iterator();
        while (iterator.hasNext()) {
            String file_path = iterator.next();
            File file = new File(file_path);
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\"" + file_path.substring(file_path.lastIndexOf("/") + 1, file_path.length()) + "\""), body);
        }
        Request request = new Request.Builder()
                .url(BaseNetConfig.GET_URL_NEW + "dynamics/adddynamics")
                .post(builder.build())
                .build();
        try {
            Response response = HttpHelper.getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One upload. The Observable built in the constructor runs uploadImage when subscribed, and
     * execute subscribes it on the io scheduler and routes results to the overridable hooks on the
     * main thread.
     */
    public static abstract class UploadItem {
        /**
         * Running count of bytes written, used as the numerator for percent progress.
         */
        private long totalSize;
        /**
         * Set in uploadImage. It stays null when the file cannot be opened, and uploadImage then
         * returns null.
         */
        private InputStream fileStream;
        private Observable<String> observable;
        /**
         * Captured in onSubscribe so that stop can dispose it. It is null until execute runs.
         */
        private Disposable subscription;
        private String fileType;
        private final static int IMAGE_SIZE = 1024;

        public UploadItem(final String path, String fileType) {
            this.fileType = fileType;
            // Observable.create is cold, so the upload runs again on each subscription.
            observable = Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    // uploadImage reports server and I/O failures as the FAIL_MARK string, which
                    // is turned into an error here so it reaches uploadError, not the URL list.
                    String uploadImage = uploadImage(path);
                    if (FAIL_MARK.equals(uploadImage)) {
                        throw new IOException("上传失败");
                    }
                    e.onNext(uploadImage);
                    e.onComplete();
                }
            });
        }

        /**
         * Every terminal path ends in onComplete. A success gets there through the stream's own
         * onComplete, a failure through onError calling it after uploadError.
         */
        public void execute() {
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            subscription = d;
                        }

                        @Override
                        public void onNext(String s) {
                            deliver(s);
                        }

                        public void deliver(String url) {
                            uploadSuccess(url);
                        }

                        @Override
                        public void onError(Throwable e) {
                            uploadError(e);
                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                            UploadItem.this.onComplete();
                        }
                    });
        }

        public void stop() {
            if (subscription != null) {
                subscription.dispose();
            }
        }

        /**
         * Called on the main thread with a percentage from 0 to 100 while bytes are being written.
         */
        protected void publishProgress(int p) {

        }

        protected void uploadSuccess(String result) {

        }

        protected void uploadError(Throwable error) {

        }

        protected void onComplete() {

        }

        /**
         * Posts the file, rescaled first for .jpg, as the request body, with the Formater string
         * and a random number in the URL's file name. Returns the reply text, FAIL_MARK on any
         * exception or a reply of 0, or null if the file cannot be opened.
         */
        private String uploadImage(String path) {
            String result = null;
            DataOutputStream ds = null;
            String url = BaseNetConfig.GET_URL_NEW + "and_clt_upload.html?doAction=androidUploadFile&uploadCategory=smfiles&fileSize=sm&fileName=cli_a_" + Formater.formatAsNumbShort() + new Random().nextInt(1000) + fileType;
            String imagePathreuce = path;
            // Only images go through BitmapUtil.bitmapScaled at 1024 by 1024, and the path it
            // returns is what gets uploaded.
            if (fileType.equals(IMAGE_SUFFIX)) {
                imagePathreuce = BitmapUtil.bitmapScaled(path, IMAGE_SIZE, IMAGE_SIZE);
            }
            try {
                fileStream = new FileInputStream(imagePathreuce);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (fileStream == null) {
                return null;
            }
            url = addAndroidCheck(url);
            String BOUNDARY = UUID.randomUUID().toString();
            HttpURLConnection conn = null;
            InputStream l_urlStream = null;
            try {
                URL uri = new URL(url);
                conn = (HttpURLConnection) uri.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);
                ds = new DataOutputStream(conn.getOutputStream());

                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
                int length = -1;
                // For a FileInputStream this is the remaining file length, used as the denominator
                // for percent progress.
                int fileTotalSize = fileStream.available();
                while ((length = fileStream.read(buffer)) != -1) {
                    ds.write(buffer, 0, length);
                    totalSize = totalSize + length;
                    // Example: a 10240-byte file after its first 1024-byte read gives
                    // 1024*100/10240 = 10 percent, which is posted to the main thread.
                    final int fileProgress = (int) (totalSize * 100 / fileTotalSize);
                    Observable.just(fileProgress)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SimpleSubscriber<Integer>() {
                                @Override
                                public void onNext(Integer p) {
                                    deliverProgress(p);
                                }

                                public void deliverProgress(Integer value) {
                                    publishProgress(value);
                                }
                            });
                }
                ds.flush();
                l_urlStream = conn.getInputStream();
                // The reply is passed through GzipUtils.decompress only when the URL carries
                // is_zip=1.
                if (url.contains("is_zip=1")) {
                    result = new String(GzipUtils.decompress(l_urlStream));
                } else {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(l_urlStream));
                    StringBuilder sb = new StringBuilder();
                    String str = "";
                    while ((str = reader.readLine()) != null) {
                        sb.append(str);
                    }
                    reader.close();
                    String projectName = sb.toString();
                    // A reply of exactly 0 means the server rejected the upload.
                    if ("0".equals(projectName)) { // 上传图片失败
                        result = FAIL_MARK;
                    } else {
                        result = sb.toString();
                        l_urlStream.close();
                    }
                }
            } catch (Exception e) {
                // Any failure, including an HTTP error status raised by getInputStream, becomes
                // FAIL_MARK.
                result = FAIL_MARK;
            } finally {
                // Every stream is closed and the connection dropped, whatever the outcome.
                try {
                    if (l_urlStream != null) {
                        l_urlStream.close();
                    }
                    if (ds != null) {
                        ds.close();
                    }
                    if (fileStream != null) {
                        fileStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return result;
        }

        /**
         * Appends clientType=1&versionCode=1 unless clientType= already appears after the first
         * character. It uses & when a ? exists past index 0 and ? otherwise, so x.html?a=1 becomes
         * x.html?a=1&clientType=1&versionCode=1.
         */
        protected String addAndroidCheck(String url) {
            if (url.indexOf("clientType=") <= 0) {
                if (url.indexOf("?") > 0) {
                    url += "&clientType=1&versionCode=1";
                } else {
                    url += "?clientType=1&versionCode=1";
                }
            }
            return url;
        }
    }
}
