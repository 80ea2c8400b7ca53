/*
 * Downloads an update APK and reports progress through one notification. onHandleIntent reads the
 * version and URL extras, prepares an empty file under the upgrade folder, posts a starting
 * notification and calls downloadApk. downloadApk streams the response into the file inside an
 * Observable subscribed without a scheduler, so the copy runs on the IntentService worker thread.
 * Progress values update the notification. Completion turns it into an install prompt and launches
 * the package installer. Failure turns it into a retry prompt that restarts this service with the
 * same intent.
 */
package com.galbedex.sm.listeners;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class DownloadAppIntentService extends IntentService {

    private static final int DEFAULT_REQUEST_CODE = 0;
    private static final int FLAG_VALUE_ONE = 1;
    private static final int FLAG_VALUE_TWO = 2;
    /**
     * Kept so that a failed download can restart the service with the same extras from the retry
     * notification.
     */
    private Intent intent;
    private File upgradeDir = null;
    private File apkFile = null;
    private NotificationManager notificationManager = null;
    private PendingIntent pendingIntent = null;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Every notify uses this id, so the start, progress, finished and failed states replace one
     * another in a single notification.
     */
    public static int NOTIFICATION_ID = 100;
    private String downloadUrl;

    /**
     * The name passed to super names the IntentService worker thread.
     */
    public DownloadAppIntentService() {
        super("download");
    }


    public DownloadAppIntentService(String name) {
        super(name);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.t("知命下载").d("onCreate");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        this.intent = intent;
        String version = intent.getStringExtra("version");
        downloadUrl = intent.getStringExtra("downUrl");
        // The upgrade folder and file are set up only when external storage is mounted.
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            upgradeDir = new File(BaseConfig.DEFAULT_OUTSIDE_DIR, "/upgrade/");

            String name;
            // The version extra becomes part of the file name: version 3.2 gives zhiming3.2.apk,
            // and a missing or empty version gives zhiming.apk.
            if (version != null && version.length() > 0) {
                name = "zhiming" + version + ".apk";
            } else {
                name = "zhiming.apk";
            }

            upgradeDir.mkdirs();
            apkFile = new File(upgradeDir.getPath(), name);
            //如果下载文件存在先删除下载文件
            if (apkFile.exists()) {
                apkFile.delete();
            }

            // createNewFile leaves an empty file. If it fails, a toast asks the user to check read
            // and write permission, and the download is not started.
            try {
                apkFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "更新包文件创建失败，请检查应用读写权限", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        Logger.t("知命下载").d("更新包下载服务已经开启onStartCommand");

        //做一个初始化的pendingIntent
        Intent i = new Intent(this, MainFragmentActivity.class);
        // Until the download completes, tapping the notification opens MainFragmentActivity with
        // CLEAR_TOP.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pendingIntent = PendingIntent.getActivity(this, DEFAULT_REQUEST_CODE, i, 0);


        notificationBuilder = new NotificationCompat.Builder(this);

        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setTicker("开始下载知命");
        notificationBuilder.setContentTitle("知命");
        notificationBuilder.setContentText("正在下载");
        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

        //调用下载方法
        downloadApk(downloadUrl, apkFile);

    }

    /**
     * 下载APK的方法
     *
     * @param urlstr  String
     * @param apkFile File
     */
    public void downloadApk(final String urlstr, final File apkFile) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                Response res = HttpHelper.getResponse(urlstr);
                FileOutputStream fos = null;
                try {
                    // A non-successful response throws. The exception thrown from subscribe is
                    // delivered to the subscriber's onError, which shows the retry notification.
                    if (res.isSuccessful()) {
                        InputStream is = res.body().byteStream();
                        fos = new FileOutputStream(apkFile);
                        int len;
                        long allFileSize = 0L;
                        byte[] buffer = new byte[1024];
                        //获得安装包的总长度，用于计算下载进度
                        long conLength = res.body().contentLength();
                        int precent = 0;

                        Logger.t("知命下载").d("更新包下载服务 开始读取下载数据");

                        //百分比的逻辑
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                            //累加读取到的长度 就是我们已经下载的量
                            allFileSize += len;

                            // contentLength is -1 or 0 when the size is unknown; in that case no
                            // progress is emitted, and only completion or failure is reported.
                            int totalPrecent = conLength > 0 ? (int) (allFileSize * 100 / conLength) : 0;//得到读取百分比
                            boolean overtrace = false;
                            // Progress advances by exactly 2 per qualifying read. The first read
                            // with a known length emits 2, and each later read emits the next step
                            // only if the real percentage is more than 2 above it. A 10240-byte
                            // file read in full 1024-byte buffers has real values 10, 20, ... 100,
                            // but the emitted ones are 2, 4, ... 20, so the bar trails until
                            // onComplete replaces it.
                            if (precent != 0) {
                                overtrace = totalPrecent - 2 > precent;
                            }
                            if (conLength > 0 && (overtrace || precent == 0)) {
                                //进度每次增加2
                                precent += 2;


                                //发送进度
                                emitter.onNext(precent);
                            }
                        }
                        fos.close();
                        is.close();
                        // onComplete is signalled only after both streams are closed; the finally
                        // block then closes the response.
                        emitter.onComplete();
                    } else {
                        throw rx.exceptions.Exceptions.propagate(new IOException("下载失败"));
                    }
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                    res.close();
                }
            }
        }).subscribe(new SimpleSubscriber() {

            @Override
            public void onNext(Object o) {
                updateProgress((Integer) o);
            }

            @Override
            public void onComplete() {
                // The URI is built through FileProvider with the authority
                // packageName.fileprovider, which has to match a provider declared for this app.
                // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the file.
                String authority = getPackageName() + ".fileprovider";
                Logger.e("下载安装包，主机名：" + authority);
                Uri uriForFile = FileProvider.getUriForFile(DownloadAppIntentService.this, authority,
                        DownloadAppIntentService.this.apkFile);
                Logger.e("下载安装包完成，uri地址：" + uriForFile.getPath());
                Logger.e("文件下载路径：" + DownloadAppIntentService.this.apkFile.getPath());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                // The notification now opens the installer, and the installer is also started
                // directly below; the service then stops itself.
                pendingIntent = PendingIntent.getActivity(DownloadAppIntentService.this, DEFAULT_REQUEST_CODE, intent, 0);

                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                notificationBuilder.setTicker("知命更新包下载完成");
                notificationBuilder.setContentTitle("知命");
                notificationBuilder.setContentText("下载完成,点击安装。");
                notificationBuilder.setContentIntent(pendingIntent);
                //提示音
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
                //点击后的提示就消失
                notificationBuilder.setAutoCancel(true);
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                startActivity(intent);
                //结束自身服务
                stopSelf();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Logger.t("知命下载").d("更新包下载服务 下载失败");
                Toast.makeText(DownloadAppIntentService.this, "更新包下载失败", Toast.LENGTH_SHORT).show();
                //点击通知重新启动下载服务
                pendingIntent = PendingIntent.getService(DownloadAppIntentService.this, 0, intent, 0);
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                notificationBuilder.setTicker("知命更新失败");
                notificationBuilder.setContentTitle("知命");
                notificationBuilder.setContentText("下载失败,请点击重新下载!");
                notificationBuilder.setContentIntent(pendingIntent);
                //点击后的提示就消失
                notificationBuilder.setAutoCancel(true);
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

            }


            public void updateProgress(Integer precent) {
                Logger.t("知命下载").d("更新包下载服务 刷新下载进度：" + precent);
                // Skipped if the builder has not been created yet.
                if (notificationBuilder != null) {
                    // The maximum is 100, and precent is the stepped value from subscribe rather
                    // than the exact percentage.
                    notificationBuilder.setProgress(100, precent, false);

                    notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                }
            }
        });


    }
}
