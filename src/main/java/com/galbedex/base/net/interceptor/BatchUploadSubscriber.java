/*
 * Uploads a batch of image files one after another over OkHttp, blocking the subscribing thread,
 * and emits one string holding every server reply. One ProgressForwarder is shared by all the
 * requests, so progress adds up across the batch. The first unsuccessful response throws, which
 * ends the stream with an error and discards the replies already gathered.
 */
package com.galbedex.base.net.interceptor;

import com.galbedex.base.BaseNetConfig;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.util.BitmapUtil;
import com.galbedex.base.util.Formater;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * @desc: 批量上传图片订阅者
 */
final class BatchUploadSubscriber implements ObservableOnSubscribe<String> {

    final FileBatchUploader.BatchCallback callback;
    /**
     * Batch total used for progress. FileBatchUploader fills it with the lengths of the original
     * files, measured before any rescaling.
     */
    final long totalSize;
    final List files;

    BatchUploadSubscriber(FileBatchUploader.BatchCallback callback, long totalSize, List files) {
        this.callback = callback;
        this.totalSize = totalSize;
        this.files = files;
    }

    @Override
    public void subscribe(ObservableEmitter<String> e) throws Exception {
        ProgressForwarder forwarder = new ProgressForwarder(this);
        String urls = "";
        for (Object file : files) {
            File file1 = (File) file;
            // The check is case-sensitive, so only lowercase .gif files skip rescaling to 1024 by
            // 1024.
            if (!file1.getPath().endsWith(".gif")) {
                file1 = new File(BitmapUtil.bitmapScaled(file1.getPath(), 1024, 1024));
            }
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            {
                RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file1);
                // The Formater string plus a random number from 0 to 999 keeps names apart. The
                // same name goes in both the form part and the fileName query.
                String uploadName = "cli_a_" + Formater.formatAsNumbShort() + new Random().nextInt(1000) + "_" + file1.getName();
                builder.addFormDataPart("file", uploadName, fileBody);
                String url = BaseNetConfig.GET_URL_NEW + "and_clt_upload.html?doAction=androidUploadFile&uploadCategory=artwork&fileName=" + uploadName;
                Request request = new Request.Builder().url(url).post(builder.build())
                        .tag(file1)
                        .build();
                // Each file gets a new client that adds a RequestInterceptor given the shared
                // forwarder and a 5 second read timeout. execute blocks, which is why
                // FileBatchUploader subscribes on Schedulers.io().
                Response response = HttpHelper.getClient().newBuilder().addInterceptor(new RequestInterceptor(forwarder)).readTimeout(5000, TimeUnit.MILLISECONDS).build().newCall(request).execute();
                if (response.isSuccessful()) {
                    // 多个文件
                    if (files.indexOf(file) != files.size() - 1) {
                        urls += response.body().string() + "#";
                    } else {
                        urls += response.body().string();
                    }
                }
                response.close();
                if (!response.isSuccessful()) {
                    throw new IOException("upload failed: " + response.code());
                }
            }
        }
        e.onNext(urls);
        e.onComplete();
    }
}
