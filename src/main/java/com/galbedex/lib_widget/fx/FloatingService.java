/*
 * Keeps a 56 dp draggable overlay image on screen and opens this app's launch activity when it is
 * tapped. onCreate collects the home-screen packages. Each start command checks the overlay
 * permission, adds the view once, refreshes its image and picks the display mode. In desktop-only
 * mode, deskCheck re-posts itself every second on the main looper and shows the view only while a
 * home-screen package was the last to come to the foreground. onDestroy stops that loop and
 * removes the view.
 */
package com.galbedex.lib_widget.fx;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galbedex.lib_widget.DensityUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 供奉悬浮球：在屏幕上浮着一个可拖动的小图（优先用本地图片，没有时加载网络图片），点击打开应用。
 * 显示位置 0 为所有页面都显示，1 为只在桌面显示（需要“查看使用情况”权限，每秒检查一次当前前台是否是桌面）。
 * 没有悬浮窗权限时无法显示，服务随即停止。
 */
public class FloatingService extends Service {

    /** 悬浮球图片的网络地址。 */
    public static final String EXTRA_GOD_URL = "extra_god_url";
    /** 悬浮球图片的本地文件路径。 */
    public static final String EXTRA_LOCAL_IMAGE = "extra_local_image";
    /** 显示位置：0 所有页面，1 只在桌面。 */
    public static final String EXTRA_WHERE_SHOW = "extra_where_show";

    /**
     * Aliases of the three keys above; each pair holds the same string, so callers may use either
     * name.
     */
    public static final String EXTRA_GOD_LOCAL_IMAGE = EXTRA_LOCAL_IMAGE;
    public static final String EXTRA_SHOW_WHERE = EXTRA_WHERE_SHOW;
    public static final String KEY_IMAGE_URL = EXTRA_GOD_URL;
    public static final String KEY_LOCAL_IMAGE = EXTRA_LOCAL_IMAGE;
    public static final String KEY_SHOW_WHERE = EXTRA_WHERE_SHOW;

    private static final int SHOW_ALL = 0;
    private static final int SHOW_DESK = 1;
    private static final long DESK_CHECK_INTERVAL = 1000;

    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private ImageView floatView;
    private int showWhere = SHOW_ALL;
    /**
     * Bound to the main looper, so deskCheck changes the view on the UI thread each time it
     * reschedules itself.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Package names that resolve the HOME intent, filled once in onCreate and matched in
     * isLauncherInFront.
     */
    private final Set<String> launchers = new HashSet<>();

    private final Runnable deskCheck = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once the view is gone, because the runnable is not re-posted after
            // this return.
            if (floatView == null) {
                return;
            }
            floatView.setVisibility(isLauncherInFront() ? View.VISIBLE : View.GONE);
            handler.postDelayed(this, DESK_CHECK_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo info : getPackageManager().queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY)) {
            launchers.add(info.activityInfo.packageName);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Checked on every start, so a revoked permission stops the service before any addView
            // call.
            if (!DensityUtil.canDrawOverlays(this)) {
                stopSelf();
                return START_NOT_STICKY;
            }
            showWhere = intent.getIntExtra(EXTRA_WHERE_SHOW, SHOW_ALL);
            // The view is added only once; later starts reuse it and only update the image and the
            // mode.
            if (floatView == null) {
                addFloatView();
            }
            setImage(intent.getStringExtra(EXTRA_LOCAL_IMAGE), intent.getStringExtra(EXTRA_GOD_URL));
            // Removing the callback first keeps at most one deskCheck loop alive across repeated
            // start commands. Switching to mode 0 ends the loop and forces the view visible.
            handler.removeCallbacks(deskCheck);
            if (showWhere == SHOW_DESK) {
                handler.post(deskCheck);
            } else if (floatView != null) {
                floatView.setVisibility(View.VISIBLE);
            }
        }
        // A null intent changes nothing. START_REDELIVER_INTENT asks the system to hand the last
        // intent back if the process is killed.
        return START_REDELIVER_INTENT;
    }

    private void addFloatView() {
        int size = DensityUtil.dp2px(this, 56);
        // From API 26 app overlays must use TYPE_APPLICATION_OVERLAY. FLAG_NOT_FOCUSABLE leaves
        // key input to the window underneath.
        params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        // Starts at the right edge, a third of the way down: on a 1080 x 1920 screen with size 154
        // px, x = 926 and y = 640.
        params.x = getResources().getDisplayMetrics().widthPixels - size;
        params.y = getResources().getDisplayMetrics().heightPixels / 3;
        floatView = new ImageView(this);
        floatView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        floatView.setOnTouchListener(new DragListener());
        try {
            // If this throws, floatView is left null, so setImage and the visibility code in
            // onStartCommand skip it.
            windowManager.addView(floatView, params);
        } catch (RuntimeException e) {
            // 系统拒绝添加悬浮窗（未授权）
            floatView = null;
            stopSelf();
        }
    }

    private void setImage(String localImage, String url) {
        if (floatView == null) {
            return;
        }
        // The local file is used only if it exists and decodes; a file that cannot be decoded
        // falls through to the URL.
        if (!TextUtils.isEmpty(localImage) && new File(localImage).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(localImage);
            if (bitmap != null) {
                floatView.setImageBitmap(bitmap);
                return;
            }
        }
        if (!TextUtils.isEmpty(url)) {
            Glide.with(getApplicationContext()).load(url).into(floatView);
        }
    }

    /** 前台应用是否是桌面：取最近 10 秒内最后一个切到前台的应用。 */
    private boolean isLauncherInFront() {
        // Below API 22 this always reports the home screen, so desktop-only mode shows the view
        // everywhere.
        if (Build.VERSION.SDK_INT < 22) {
            return true;
        }
        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return true;
        }
        long now = System.currentTimeMillis();
        // Scans the events of the last 10000 ms and keeps the package of the last
        // MOVE_TO_FOREGROUND. A null or empty result leaves front null.
        UsageEvents events = usm.queryEvents(now - 10000, now);
        String front = null;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                front = event.getPackageName();
            }
        }
        if (front == null) {
            // 10 秒内没有切换：保持当前的显示状态
            return floatView.getVisibility() == View.VISIBLE;
        }
        return launchers.contains(front);
    }

    private void openApp() {
        // Does nothing when the package has no launch activity. NEW_TASK is needed because a
        // service has no task to start an activity into.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launch);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(deskCheck);
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
        super.onDestroy();
    }

    /** 拖动悬浮球；移动不超过几个像素的触摸当作点击。 */
    private class DragListener implements View.OnTouchListener {
        /**
         * Raw screen coordinates and the window position are captured at ACTION_DOWN. Each move
         * sets the window to that start plus the finger's offset, so rounding error does not
         * accumulate.
         */
        private float downX;
        private float downY;
        private int startX;
        private int startY;
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    moved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) (event.getRawX() - downX);
                    int dy = (int) (event.getRawY() - downY);
                    // Once either axis passes 8 px, the touch stays a drag until the next DOWN. A
                    // 5 px jitter still opens the app on UP; a 9 px drag does not.
                    if (Math.abs(dx) > 8 || Math.abs(dy) > 8) {
                        moved = true;
                    }
                    params.x = startX + dx;
                    params.y = startY + dy;
                    windowManager.updateViewLayout(floatView, params);
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        openApp();
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
