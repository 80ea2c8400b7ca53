/*
 * A Runnable that uploads one image or audio file with HttpURLConnection on whatever thread runs
 * it, then calls the UploadCallback on that same thread. Images are decoded through ImageUtil and
 * re-encoded to JPEG in memory before sending; audio files are streamed from disk. The raw reply
 * body goes to onsucces, and any exception during the upload turns into failResult, which run
 * reports through onFailed.
 */
package com.galbedex.base.net.interceptor;

import android.graphics.Bitmap;

import com.galbedex.base.BaseNetConfig;
import com.galbedex.base.net.http.GzipUtils;
import com.galbedex.base.util.Formater;
import com.galbedex.base.views.utils.ImageUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.UUID;

public class UploadTask implements Runnable{

    public interface UploadCallback {
        void onsucces(String str);

        void onFailed(Throwable str);
    }

    private String suffix;
    private String filePath;
    private UploadCallback listener;
    /**
     * Value that doUpload returns on any exception. run compares the result against it to choose
     * onFailed.
     */
    protected static String failResult = "fail";
    /**
     * One of the two suffixes doUpload recognises. Any other non-null suffix leaves the URL null,
     * so addAndroidCheck throws and the upload fails.
     */
    public static String imageSuffix = ".jpg";
    public static String audioSuffix = ".amr";

    public UploadTask(String suffix, String filePath, UploadCallback listener) {
        this.listener = listener;
        this.suffix = suffix;
        this.filePath = filePath;
    }

    public void run() {
        // With a null suffix, run does nothing and calls no callback.
        if (suffix != null) {
            String path = doUpload();
            if (failResult.equals(path)) {
                if (listener != null) {
                    // The Throwable carries only the text of failResult; the underlying exception
                    // is not passed on.
                    listener.onFailed(new Throwable(path));
                }
            } else if (listener != null) {
                // Any result other than failResult counts as success, with no check of its
                // content.
                listener.onsucces(path);
            }
        }
    }

    private String doUpload() {
        String result = null;
        Bitmap bitmap = null;
        InputStream fis = null;
        String url = null;
        DataOutputStream ds = null;
        HttpURLConnection conn = null;
        InputStream l_urlStream = null;
        try {
            if (imageSuffix.equals(suffix)) {
                // Image names are cli_a_ plus the Formater string and a random number from 0 to
                // 999. Audio names below use only the Formater string.
                url = BaseNetConfig.GET_URL_NEW + "and_clt_upload.html?doAction=androidUploadFile&uploadCategory=smfiles&fileName=cli_a_" + Formater.formatAsNumbShort() + new Random().nextInt(1000) + suffix;
                bitmap = ImageUtil.getimageIo(filePath);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 re-encodes the decoded bitmap. The bytes are held in memory and
                // streamed from there.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                fis = new ByteArrayInputStream(baos.toByteArray());
            } else if (audioSuffix.equals(suffix)) {
                url = BaseNetConfig.GET_URL_NEW + "and_clt_upload.html?doAction=androidUploadFile&uploadCategory=artwork&fileName=" + Formater.formatAsNumbShort() + suffix;
                fis = new FileInputStream(new File(filePath));
            }
            url = addAndroidCheck(url);
            String BOUNDARY = UUID.randomUUID().toString();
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
            // The payload is written as raw bytes in 1024-byte reads, with no progress reporting.
            while ((length = fis.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            ds.flush();
            l_urlStream = conn.getInputStream();
            // The reply is passed through GzipUtils.decompress only when the URL carries is_zip=1.
            if (url.contains("is_zip=1")) {
                result = new String(GzipUtils.decompress(l_urlStream));
            } else {
                BufferedReader reader = new BufferedReader(new InputStreamReader(l_urlStream));
                StringBuffer sb = new StringBuffer();
                String str = "";
                while ((str = reader.readLine()) != null) {
                    sb.append(str);
                }
                reader.close();
                result = sb.toString();
                l_urlStream.close();
            }
        } catch (Exception e) {
            // Any exception becomes failResult, including an unknown suffix or an HTTP error
            // status raised by getInputStream.
            result = failResult;
        } finally {
            try {
                if (l_urlStream != null) l_urlStream.close();
                if (ds != null) ds.close();
                if (fis != null) fis.close();
                // The decoded bitmap is recycled once the upload ends, whatever the outcome.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) conn.disconnect();
        }
        return result;
    }

    /**
     * Adds clientType=1&versionCode=1, with & or ?, unless clientType= is already present past
     * index 0. It throws on a null URL, which doUpload catches.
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
