/*
 * Uploads stored crash records when it receives the crash-upload broadcast action. It reads every
 * CrashBean row and posts each row's mode, code, user id and content through the error-log API. It
 * deletes a row once that upload's response arrives. A row whose content matches the last content
 * sent is deleted without being sent.
 */
package com.galbedex.sm.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galbedex.base.SmApplication;
import com.galbedex.base.dao.DaoManager;
import com.galbedex.base.dao.GenericOrmDao;
import com.galbedex.base.dao.entity.CrashBean;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.ApiCallback;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import okhttp3.Call;

/**
 * 崩溃数据上传监听器
 */
public class CrashDataUploadReceiver extends BroadcastReceiver {

    /**
     * Recreated on every matching broadcast; the upload callbacks read this field to delete their
     * rows.
     */
    private GenericOrmDao<CrashBean> crashDao;

    /**
     * Compared only with the most recently uploaded content, so only back-to-back repeats are
     * dropped. For rows A, A, B, A, the second A is deleted unsent and the last A is uploaded
     * again.
     */
    private String lastUploadedContent;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        boolean isUploadEvent = "com.galbedex.broadcast.upload.crash".equals(action);
        try {
            // Broadcasts with any other action are ignored.
            if (isUploadEvent) {

                crashDao = new GenericOrmDao<>(DaoManager.getSmDbOpenHelper(SmApplication.application).getCrashBeanDao());

                List<CrashBean> crashBeans = crashDao.queryAll();
                if (crashBeans != null) {
                    Logger.d("检测到报错日志。");
                    for (final CrashBean crash : crashBeans) {
                        String content = crash.getContent();
                        if (TextUtils.equals(lastUploadedContent, content)) {
                            //防止重复上传同一条
                            crashDao.delete(crash);
                            continue;
                        }

                        lastUploadedContent = crash.getContent();
                        NetManagers.getPostObject().uploadErrorLog(crash.getMode(), crash.getScode(),
                                crash.getUid(), crash.getContent(), new ApiCallback<String>() {
                                    @Override
                                    public void _onResponse(Call call, String response) throws IOException {
                                        handleUploadResponse(call, (String) response);
                                    }

                                    public void handleUploadResponse(Call call, String response) throws IOException {

                                        // A row is removed only in _onResponse; if that callback
                                        // is not reached, the row stays for the next broadcast.
                                        if (crashDao != null) {
                                            try {
                                                crashDao.delete(crash);
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        Logger.d(response);
                                    }
                                });
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
