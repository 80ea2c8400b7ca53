/*
 * Runs a fixed sequence of after-login startup steps on a background task each time the service is
 * started: an optional update check, a server-driven activity poster, a low-storage warning,
 * restoring the floating window, and connecting the RongIM client. The steps share one
 * single-permit semaphore, taskLock. Each step acquires it, and its network or background callback
 * releases it in onComplete, so a step that blocks on acquire waits until the previous step's
 * asynchronous work has finished. Dialogs are shown on the top activity from ActivityStackManager,
 * and closing the poster chains into a one-time floating-window guide dialog.
 */
package com.galbedex.sm.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galbedex.base.SmApplication;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.FloatJson;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.BackgroundTask;
import com.galbedex.base.net.http.BackgroundTask2;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.comment.util.ActivityStackManager;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.lib_widget.FloatViewNoticeDialog;
import com.galbedex.lib_widget.fx.FloatingService;
import com.galbedex.sm.ui.views.widget.PosterDialog;
import com.galbedex.sm.utils.ShortcutUpdateUtils;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIMManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class AfterLoginService extends Service {

    private static final int STATE_NONE = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_DONE = 2;

    /**
     * The single permit passes from step to step: checkAutoUpdate takes it first, and each later
     * acquire blocks the background thread until the current holder's callback calls release. A
     * callback that never reaches onComplete leaves every following acquire waiting.
     */
    Semaphore taskLock = new Semaphore(1);

    public AfterLoginService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start, so starting the service again runs the whole sequence again.
        runStartupTasks();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 执行启动任务
     */
    public void runStartupTasks() {
        BackgroundTask2<Integer> tasks = new BackgroundTask2<Integer>(1, TimeUnit.SECONDS) {

            @Override
            public Integer doSomethingBackground() {
                return runTasks();
            }

            // Steps are called in this order, and the permit makes each waiting step start only
            // after the previous holder's callback completes. openFloatWindowIfNeeded takes no
            // permit, so it runs as soon as checkStorageSpace has started its task, without
            // waiting for the storage result.
            public Integer runTasks() {
                //信号量的初始许可由下面各步骤依次获取和释放

                checkAutoUpdate();
                showActivityPoster();
                checkStorageSpace();
                openFloatWindowIfNeeded();
                connectRongIMIfNeeded();
                return null;
            }
        };

        tasks.execute();
    }


    /**
     * Users with appraise type 1 connect at once without asking the server. Other logged-in users
     * connect only if the server check returns code 1. With no session user nothing happens.
     */
    private void connectRongIMIfNeeded() {
        UserSystem us = UserSessionManager.getInstance().getUserSystem();
        if (us != null && us.getAppraiseType() == 1) {
            RongIMManager.getInstance().rongConnect(SmApplication.getInstance());
        } else if (us != null) {

            // The server check runs in its own background task because its acquire blocks until
            // checkStorageSpace's task has released the permit.
            new BackgroundTask() {

                @Override
                public Boolean doSomethingBackground() {
                    return initRongIM();
                }

                @Override
                public void onNext(Object result) {
                    onRongInitDone((Boolean) result);
                }

                /**
                 * 检查用户是否需要初始化融云
                 */
                public Boolean initRongIM() {
                    try {
                        //此处使用阻塞调用
                        taskLock.acquire();

                        NetManagers.getModeImpl().checkNeedInitRongIM(us.getUserId(), new ResultUICallback() {

                            @Override
                            public void onNext(Object result) {
                                handleRongCheck((ReturnJson) result);
                            }

                            public void handleRongCheck(ReturnJson json) {
                                if (json.getCode() == 1) {
                                    //服务端返回 1 时初始化融云
                                    RongIMManager.getInstance().rongConnect(SmApplication.getInstance());
                                }
                            }

                            @Override
                            public void onComplete() {
                                //初始化状态结束，释放信号量
                                taskLock.release();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Returns true whether or not a connect happened, so onRongInitDone only logs
                    // and does not reflect the server answer.
                    return true;
                }

                public void onRongInitDone(Boolean done) {
                    Logger.d("用户，初始化融云");
                }

            }.execute();

        }
    }

    /**
     * 检测是否需要弹出悬浮窗
     */
    private void openFloatWindowIfNeeded() {
        UserSystem us = UserSessionManager.getInstance().getUserSystem();
        // Needs the float setting on, a logged-in user and an appraise type other than 1. This
        // runs inside doSomethingBackground, so opening the window is posted to the main looper.
        if (UserSessionManager.getInstance().getSystemSetting().isFloat() && us != null && us.getAppraiseType() != 1) {
            //恢复悬浮窗。
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ActivityRoute.openFloatWindow(AfterLoginService.this);
                }
            });
        }
    }

    /**
     * 检测存储空间
     */
    private void checkStorageSpace() {
        try {
            //使用阻塞等待检测是否有足够的空间
            //如果空间不足，则弹出对话框
            taskLock.acquire();
            // The storage query runs in a second BackgroundTask2 whose onNext shows the dialog.
            // The permit taken above is released only in that task's onComplete, so the RongIM
            // server check waits for it.
            BackgroundTask2<Integer> tasks = new BackgroundTask2<Integer>(2, TimeUnit.SECONDS) {

                @Override
                public Integer doSomethingBackground() {
                    return checkStorage();
                }

                public Integer checkStorage() {
                    // Returns 1 when AppEnvUtil reports less than 100 available and 0 otherwise;
                    // onNext treats only 1 as low storage.
                    return AppEnvUtil.getAvailableStorage() < 100 ? 1 : 0;
                }

                @Override
                public void onNext(Integer integer) {
                    if (integer == 1) {
                        final Activity activity = ActivityStackManager.getInstance().getTopActivity();
                        // The warning needs a live activity; if nothing is on top or it is
                        // finishing, the warning is skipped silently.
                        if (activity != null && !activity.isFinishing()) {
                            new SmDefaultDialog.Builder(activity)
                                    .setTitle("手机容量不足")
                                    .setMessage("您手机外部储存容量较低，建议您清理手机文件后再继续使用应用，以避免出现在使用过程中发生错误。")
                                    .setNegativeButton("取消", null)
                                    .setPositiveButton("查看容量", new SmDefaultDialog.OnClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog, int which) {
                                            dialog.dismiss();

                                            ActivityRoute.startSystemSettingActivity(activity);
                                        }
                                    })
                                    .show();
                        }
                    }
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    taskLock.release();
                }
            };

            tasks.execute();

        } catch (InterruptedException e) {
            e.printStackTrace();
            taskLock.release();
        }

    }

    /**
     * 检测是否需要自动更新
     */
    private void checkAutoUpdate() {
        try {
            //此处获取到信号量之后就不释放，然后下一步使用阻塞方式获取，并等待更新完成或取消更新
            taskLock.acquire();

            String localVersion = AppEnvUtil.getAppVersion(this);
            boolean autoUpdate = UserSessionManager.getInstance().getSystemSetting().isAutoUpdate();


            // With auto update turned off, or with no local version to compare, the permit is
            // released straight away so the poster step does not wait.
            if (autoUpdate && !TextUtils.isEmpty(localVersion)) {
                //检查更新
                NetManagers.getModeImpl().isUpgradeApps(localVersion, new ResultUICallback() {

                    @Override
                    public void onNext(Object result) {
                        onUpgradeResult((String) result);
                    }

                    public void onUpgradeResult(String result) {
                        ShortcutUpdateUtils.showUpdateDialog(result, true);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        taskLock.release();
                    }
                }.unShowDefaultMessage());
            } else {
                //如果直接跳过这个，则释放下一个信号量
                taskLock.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            taskLock.release();
        }
    }

    /**
     * 显示活动页面的海报
     */
    private void showActivityPoster() {
        try {
            //此处使用阻塞等待，等待服务端活动状态检测完成之后才能进行后面的流程
            taskLock.acquire();

            final UserSystem us = UserSessionManager.getInstance().getUserSystem();
            // Without a logged-in user the server check is skipped and the permit is released at
            // once, so neither the poster nor the guide dialog appears.
            if (us != null) {
                NetManagers.getModeImpl().checkSm(us.getUserId(), new ResultUICallback() {

                    @Override
                    public void onNext(Object result) {
                        handleSmResult((ReturnJson) result);
                    }

                    public void handleSmResult(final ReturnJson json) {

                        // Non-empty content is treated as the poster image path and resolved to a
                        // full URL by HttpStringUtil. Empty content is routed through onError, so
                        // the guide dialog still appears without a poster.
                        if (!TextUtils.isEmpty(json.getContent())) {
                            new BackgroundTask() {

                                @Override
                                public Bitmap doSomethingBackground() {
                                    return loadPoster();
                                }

                                @Override
                                public void onNext(Object result) {
                                    showPoster((Bitmap) result);
                                }

                                // Blocks on the HTTP response and decodes the body into a bitmap.
                                // It returns null on IOException, and decodeStream also yields
                                // null for data it cannot decode.
                                public Bitmap loadPoster() {
                                    Bitmap b = null;
                                    try {
                                        InputStream in;
                                        in = HttpHelper.getResponse(HttpStringUtil.getImageRealUrl(json.getContent())).body().byteStream();
                                        b = BitmapFactory.decodeStream(in);
                                        in.close();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }

                                    return b;
                                }

                                public void showPoster(Bitmap bitmap) {
                                    // A null bitmap shows nothing. Because the guide dialog is
                                    // chained to the poster's dismiss, it is skipped as well.
                                    if (bitmap != null) {
                                        final Activity activity = ActivityStackManager.getInstance().getTopActivity();
                                        if (activity != null && !activity.isFinishing()) {
                                            final PosterDialog posterDialog = new PosterDialog(activity);
                                            posterDialog.setBitmap(bitmap);
                                            // The guide dialog is chained to the poster's
                                            // dismissal, so the two never appear at the same time.
                                            posterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialogInterface) {
                                                    showFloatGuideDialog();
                                                }
                                            });
                                            posterDialog.show();

                                        }
                                    }
                                }

                            }.execute();
                        } else {
                            onError(new Throwable("活动无图"));
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showFloatGuideDialog();
                    }

                    // The permit is freed when the server check completes, before the poster image
                    // has loaded, so the storage check may run while the poster is still being
                    // fetched.
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        taskLock.release();
                    }
                }.unShowDefaultMessage());
            } else {
                taskLock.release();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //嵌套在引导海报中的流程，默认在海报关闭之后才弹出
    private void showFloatGuideDialog() {
        // Shown on the top activity only for logged-in users whose appraise type is not 1, and
        // only while the guiding flag is still false.
        final Activity activity = ActivityStackManager.getInstance().getTopActivity();
        if (activity != null && !activity.isFinishing()) {
            UserSystem us = UserSessionManager.getInstance().getUserSystem();
            if (us != null) {
                if (us.getAppraiseType() != 1) {
                    //引导悬浮窗只显示一次
                    boolean shown = UserSessionManager.getInstance().getGuiding().isFloatViewGuidingShowed();
                    if (!shown) {
                        final FloatViewNoticeDialog dialog = new FloatViewNoticeDialog(activity);
                        // Both buttons store the dialog's selection as the float setting, then
                        // either stop FloatingService or open the floating window to match it.
                        dialog.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                UserSessionManager.getInstance().getSystemSetting().setIsFloat(dialog.getSelected());
                                if (!dialog.getSelected()) {
                                    Intent service = new Intent(AfterLoginService.this, FloatingService.class);
                                    stopService(service);
                                } else {
                                    ActivityRoute.openFloatWindow(AfterLoginService.this);
                                }
                            }
                        });
                        dialog.setCancelClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The cancel button also logs an analytics event. If float JSON
                                // with a non-empty god URL has been loaded, it opens that URL in a
                                // web view.
                                MobclickAgent.onEvent(activity, "guiding_float_pray");
                                dialog.dismiss();
                                UserSessionManager.getInstance().getSystemSetting()
                                        .setIsFloat(dialog.getSelected());
                                if (!dialog.getSelected()) {
                                    Intent service = new Intent(AfterLoginService.this, FloatingService.class);
                                    stopService(service);
                                } else {
                                    ActivityRoute.openFloatWindow(AfterLoginService.this);
                                }
                                FloatJson floatJson = UserSessionManager.getInstance().getFloatJson();
                                if (floatJson != null && !TextUtils.isEmpty(floatJson.getGodurl())) {
                                    ActivityRoute.startWebViewActivity(AfterLoginService.this,
                                            "", floatJson.getGodurl(), 2);
                                }
                            }
                        });
                        // Not cancelable, so back press does not close it and the user must choose
                        // through one of the two buttons.
                        dialog.setCancelable(false);
                        dialog.show();
                        // The flag is set right after show, before the user answers, so the guide
                        // is not offered again even if the user never answers it.
                        UserSessionManager.getInstance().getGuiding().setFloatViewGuidingShowed(true);
                    }
                }
            }
        }
    }

}
