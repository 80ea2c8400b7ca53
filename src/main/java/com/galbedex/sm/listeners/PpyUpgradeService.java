/*
 * Downloads an update APK to external storage, shows its progress in a notification and opens the
 * installer when done. onStartCommand builds the target file and the progress notification, then
 * starts DownloadTask on a new thread. That thread streams the file in downloadFile, checks the
 * APK's signatures against the installed app, and posts results to handler. Handler messages run
 * on the looper of the thread that created the service. The static downloading flag is set on
 * start and cleared only on failure.
 */
package com.galbedex.sm.listeners;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Builder;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.galbedex.base.BaseConfig;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 文件下载服务
 */
public class PpyUpgradeService extends Service{

    public static int notificationId = 100;
	private static final int MSG_DOWNLOAD_DONE = 0;
	private static final int MSG_DOWNLOAD_FAILED = 1;
	private static final int MSG_PROGRESS = 2;
	private File downloadDir = null;
    private File apkFile = null;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private PendingIntent pendingIntent = null;
    public static boolean downloading = false;
	private String downloadUrl;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent stops this start request; START_NOT_STICKY asks the system not to restart
        // the service for it.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        downloading = true;
		String version = intent.getStringExtra("version");
		downloadUrl = intent.getStringExtra("downUrl");
		// downloadDir and apkFile are only set when external storage is mounted.
		if(TextUtils.equals(android.os.Environment.getExternalStorageState(), android.os.Environment.MEDIA_MOUNTED)){
			downloadDir = new File(BaseConfig.DEFAULT_OUTSIDE_DIR, "/upgrade/");
			StringBuilder builder = new StringBuilder();
			// A version of "3.2" gives zhiming3.2.apk; a null or empty version gives zhiming.apk.
			// FileOutputStream then overwrites any file of the same name.
			if(version!=null && version.length()>0){
				builder.append("zhiming");
				builder.append(version);
				builder.append(".apk");
			}else{
				builder.append("zhiming");
				builder.append(".apk");
			}
			apkFile = new File(downloadDir.getPath(), builder.toString());

		}
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		//点击更新图标，返回应用指定页面
		Intent updateIntent = new Intent(this, MainFragmentActivity.class);
		updateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// This pendingIntent, which opens MainFragmentActivity, is also reused by the failure
		// notification.
		pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		NotificationCompat.Builder compat = new Builder(this);
		compat.setSmallIcon(R.drawable.downurl_img);
		compat.setTicker("开始下载知命");
		compat.setContentTitle("知命");
		compat.setContentText("正在下载");
		compat.setContentIntent(pendingIntent);
		// The RemoteViews set here becomes the notification's contentView, which MSG_PROGRESS
		// later updates in place.
		RemoteViews rv = new RemoteViews(this.getPackageName(), R.layout.update_content_view);
		compat.setContent(rv);
		notification = compat.build();
		notificationManager.notify(notificationId, notification);
        new Thread(new DownloadTask()).start();
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_DONE:
				notificationManager.cancel(notificationId);
				// The authority, package name plus ".fileprovider", must match a FileProvider
				// declared for the app, or getUriForFile throws.
				String authority = getPackageName()+".fileprovider";
                Logger.e("下载安装包，主机名："+authority);
				Uri uri = FileProvider.getUriForFile(PpyUpgradeService.this, authority, apkFile);
                Logger.e("下载安装包完成，uri地址："+uri.getPath());
                Logger.e("文件下载路径："+apkFile.getPath());
                Intent install = new Intent(Intent.ACTION_VIEW);
				// The read-URI grant lets the installer open the content URI.
				install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(uri,
						"application/vnd.android.package-archive");
				pendingIntent = PendingIntent.getActivity(
						PpyUpgradeService.this, 0, install, 0);
				NotificationCompat.Builder  build = new Builder(PpyUpgradeService.this);
				 // 设置通知的内容
				build.setSmallIcon(R.drawable.downurl_img);
				build.setTicker("开始下载知命");
				// 通知栏标题
				build.setContentTitle("知命");
				// 通知栏内容
				build.setContentText("下载完成,点击安装。");
				build.setContentIntent(pendingIntent);
				build.setDefaults(Notification.DEFAULT_SOUND);
				build.setAutoCancel(true);
				notification = build.build();
				// Posting under id 0 rather than notificationId keeps the "tap to install" notice
				// after the progress notification is cancelled; its PendingIntent launches the
				// same install intent.
				notificationManager.notify(0, notification);
				startActivity(install);
				stopSelf();
				break;
			case MSG_DOWNLOAD_FAILED:
				// A failed download is not retried here; the service stops and the user starts it again.
				notificationManager.cancel(notificationId);
				Builder build2 = new Builder(PpyUpgradeService.this);
				build2.setSmallIcon(R.drawable.downurl_img);
				build2.setTicker("开始下载知命");
				build2.setContentTitle("知命");
				build2.setContentText("下载失败,请点击重新下载!");
				build2.setContentIntent(pendingIntent);
                RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.update_content_view);
				build2.setContent(contentView);
				build2.setAutoCancel(true);
				notification = build2.build();
				notificationManager.notify(0, notification);
				downloading = false;
				stopSelf();
				break;
            case MSG_PROGRESS:
                // msg.arg1 is the percent from downloadFile, drawn on a 0–100 bar and as text.
                notification.contentView.setProgressBar(R.id.content_view_progress,100, msg.arg1, false);
                notification.contentView.setTextViewText(R.id.content_view_text1, "下载中"+msg.arg1+"%");
                notificationManager.notify(notificationId, notification);
                break;
			default:
				stopSelf();
				break;
			}
		}
	};
	
	/**
	 * 远程apk下载
	 */
	class DownloadTask implements Runnable {
		/**
		 * The message is obtained once when the task is built and is reused for either outcome,
		 * MSG_DOWNLOAD_DONE or MSG_DOWNLOAD_FAILED.
		 */
		Message message = handler.obtainMessage();

		public void run() {
			message.what = MSG_DOWNLOAD_DONE;
			try {
				if (!downloadDir.exists())
					downloadDir.mkdirs();
				if (!apkFile.exists())
					apkFile.createNewFile();
				// 下载函数
				long downloadSize = downloadFile(downloadUrl, apkFile);
				if (downloadSize > 0) {
					// An APK whose signatures don't match the installed app is deleted, and the
					// service stops without any install prompt.
					if (!isSignedLikeThisApp(apkFile)) {
						apkFile.delete();
						notificationManager.cancel(notificationId);
						stopSelf();
						return;
					}
					// 下载成功
					handler.sendMessage(message);
					// A final broadcast of 100 follows the progress broadcasts sent from
					// downloadFile.
					Intent intent = new Intent("com.service.progress");
					intent.putExtra("downloadCount",100);
					getApplicationContext().sendBroadcast(intent);
				}
			} catch (Exception e) {
				// Any exception while creating the file, downloading or checking the archive
				// becomes MSG_DOWNLOAD_FAILED.
				e.printStackTrace();
				message.what=MSG_DOWNLOAD_FAILED;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Returns true only when the archive and the installed app both report at least one signature
	 * and the two sets are equal; order and duplicates are ignored. An unreadable archive or a
	 * missing package gives false.
	 */
	private boolean isSignedLikeThisApp(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed == null || installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Streams the URL into saveFile in 1 KB chunks and returns the byte count; the connect timeout
	 * is 10 seconds and the read timeout 20 seconds.
	 */
	public long downloadFile(String downloadUrl, File saveFile)throws Exception {
		int updateTotalSize = 0;
		long totalSize  = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection)url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			httpConnection.setConnectTimeout(10 * 1000);
            httpConnection.setReadTimeout(20 * 1000);
			int fileSize = httpConnection.getContentLength();
			int responseCode = httpConnection.getResponseCode();
			// Only a 404 is turned into an exception here.
			if (responseCode == 404) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			fos = new FileOutputStream(saveFile);
			byte[] buffer = new byte[1024];

			int readsize = 0;
			while ((readsize = is.read(buffer)) != -1) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// Without a known content length, getContentLength gives -1, so no percent is
				// computed and no progress is sent.
				int current = fileSize > 0 ? (int) (totalSize*100/fileSize) : 0;
				// The reported value steps by 2 from 0, at most once per read. With a 1000-byte
				// file, reading 30 bytes gives current 3 and reports 2; the next report needs
				// current above 4, so reaching 50 bytes reports 4.
				if (fileSize > 0 && (updateTotalSize == 0||current-2>updateTotalSize)) {
					// 回调执行接口方法
					updateTotalSize += 2;
					Message message = handler.obtainMessage();
                    message.what = MSG_PROGRESS;
                    message.arg1 = updateTotalSize;
					handler.sendMessage(message);
					Intent intent = new Intent("com.service.progress");
					intent.putExtra("downloadCount",updateTotalSize);
					getApplicationContext().sendBroadcast(intent);
				}
			}
		} finally {
			// The connection and both streams are released whether or not the download throws.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}
}
