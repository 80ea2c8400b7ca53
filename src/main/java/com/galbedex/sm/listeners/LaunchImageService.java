/*
 * Keeps one cached launch-screen advert in the local database in step with the server. Each start
 * loads the first stored row into launchAdvert, then asks NetManagers for the current advert. The
 * callback either keeps the cached row, clears the table, or downloads the new image and replaces
 * the stored row with it. Every path ends in stopSelf, either directly or after the image save
 * completes, so the service runs only for one check.
 */
package com.galbedex.sm.listeners;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.galbedex.base.SmApplication;
import com.galbedex.base.dao.GenericOrmDao;
import com.galbedex.base.dao.entity.SmScreenAdvert;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.BitmapUtil;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.comment.util.AppEnvUtil;
import com.orhanobut.logger.Logger;

import java.sql.SQLException;
import java.util.List;

/**
 * 更新启动页网络图片
 */

public class LaunchImageService extends Service {
    /**启动页广告轮播*/
    private SmScreenAdvert launchAdvert;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("启动页加载服务已开启...");

    }

    /**
     * Binding throws UnsupportedOperationException, so the service can only be used through
     * startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A database failure is only printed; launchAdvert then stays null and the server advert
        // is handled as if nothing were cached.
        try {
            GenericOrmDao<SmScreenAdvert> dao= new GenericOrmDao<>(SmApplication.getHelper().getSmScreenAdvertDao());
            List<SmScreenAdvert> list=dao.queryAll();
            // Only the first row is used; the save path deletes all rows before each insert.
            if(list!=null&&!list.isEmpty()){
                launchAdvert = list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        NetManagers.getModeImpl().getLaunchADImage(new ResultUICallback(){
            @Override
            public void onNext(Object o) {

                handleAdvert((SmScreenAdvert)o);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Only a ReturnJsonCodeException clears the stored advert; any other error just
                // stops the service.
                if(e instanceof ReturnJsonCodeException){
                    try {
                        GenericOrmDao<SmScreenAdvert> dao= new GenericOrmDao<>(SmApplication.getHelper().getSmScreenAdvertDao());
                        dao.deleteAll();
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                }
                stopSelf();
            }
            /**
             * 在Bitmap 插入之前拦截页面信息对象
             * @param advert
             */
            public void handleAdvert(SmScreenAdvert advert){
                // The two checks below apply only when an advert was cached.
                if (launchAdvert != null) {
                    // 本地已保存相同的启动页时不再处理
                    if (TextUtils.equals(launchAdvert.getImgurl(), advert.getImgurl())
                            && !TextUtils.isEmpty(launchAdvert.getLocalUrl())
                            && TextUtils.equals(launchAdvert.getWeburl(), advert.getWeburl())) {
                        stopSelf();
                        return;
                    }
                    // An empty image URL from the server deletes the stored advert; stopSelf is
                    // called first, but the deletion still runs in this callback.
                    if(TextUtils.isEmpty(advert.getImgurl())){
                        stopSelf();
                        try {
                            GenericOrmDao<SmScreenAdvert> dao= new GenericOrmDao<>(SmApplication.getHelper().getSmScreenAdvertDao());
                            dao.deleteAll();
                            return;
                        } catch (SQLException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
                // The download only happens when AppEnvUtil.getNetworkType returns 2; any other
                // value stops the service and keeps the cached row.
                if(AppEnvUtil.getNetworkType(LaunchImageService.this)== 2){
                    launchAdvert=advert;
                    // launchAdvert now holds the server object, which handleSavedImage later gives
                    // a local path and stores.
                    if(launchAdvert!=null){
                        String url = HttpStringUtil.getImageRealUrl(launchAdvert.getImgurl());
                        saveLaunchImage(url);
                    } else {
                        stopSelf();
                    }
                } else {
                    stopSelf();
                }
            }
        }.unShowDefaultMessage());
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Each path emitted by BitmapUtil.saveBitmapLocal is written to launchAdvert, and that advert
     * replaces every stored row; onComplete stops the service.
     */
    private void saveLaunchImage(String url) {
        BitmapUtil.saveBitmapLocal(url,new SimpleSubscriber(){
            @Override
            public void onNext(Object o) {
                handleSavedImage((String)o);
            }

            @Override
            public void onComplete() {
                stopSelf();
            }
            public void handleSavedImage(String path){
                Logger.d("保存启动页到本地...");
                launchAdvert.setLocalUrl(path);
                try {
                    GenericOrmDao<SmScreenAdvert> dao= new GenericOrmDao<>(SmApplication.getHelper().getSmScreenAdvertDao());
                    // Deleting before create keeps a single advert row, the one onStartCommand
                    // reads back.
                    dao.deleteAll();
                    dao.create(launchAdvert);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }

        });
    }




    @Override
    public void onDestroy() {
        Logger.d("启动页加载服务已关闭...");
        super.onDestroy();
    }
}
