/*
 * Keeps downloaded audio bytes in a disk LRU cache keyed by a hash of the audio URL, and gives
 * callers a readable file path for them. put writes the bytes as the single value of a cache
 * entry; get copies that entry out to a separate "<key>.voice" file in the same directory and
 * returns its path. A lazily created singleton opens the cache once in its constructor, so put and
 * get both rely on that open having succeeded. Two static helpers convert between a file's
 * contents and a Base64 string.
 */
package com.galbedex.base.util.record;

import android.util.Base64;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;
import com.galbedex.base.SmApplication;
import com.galbedex.base.util.MD5Util;
import com.galbedex.comment.util.AppEnvUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 音频缓存类
 */
public class AudioRecordCache {
    private static AudioRecordCache instance;
    /**
     * Static, but assigned only by the constructor; it stays null if opening fails, after which
     * put always returns false and get finds only .voice files copied earlier.
     */
    private static DiskLruCache diskLruCache;
    /**
     * Holds the cache entries and also the copied .voice files that get returns.
     */
    private File dir;

    private AudioRecordCache() {
        // 500 MiB (500 × 1024 × 1024) when external cache storage is available.
        long maxSize = 524288000L;
        File cacheDir = SmApplication.application.getExternalCacheDir();
        // 外部缓存目录不可用时改用内部缓存，容量也相应缩小
        if (cacheDir == null) {
            cacheDir = SmApplication.application.getCacheDir();
            // 100 MiB (100 × 1024 × 1024) for the smaller internal cache.
            maxSize = 104857600L;
        }

        this.dir = new File(cacheDir, "/voice");
        if (!this.dir.exists()) {
            this.dir.mkdirs();
        }

        try {
            // The app version, parsed as an int, becomes the cache version, so DiskLruCache
            // discards existing entries when it changes. Each entry holds one value. A non-numeric
            // version throws NumberFormatException, which this catch does not handle.
            diskLruCache = DiskLruCache.open(this.dir, Integer.parseInt(AppEnvUtil.getAppVersion(SmApplication.getInstance())), 1, maxSize);
        } catch (IOException e) {
            // An IOException leaves diskLruCache null instead of failing construction.
            e.printStackTrace();
        }

    }

    /**
     * Double-checked locking on the class creates the single instance on the first call.
     */
    public static AudioRecordCache getInstance() {
        if (instance == null) {
            synchronized (AudioRecordCache.class) {
                if (instance == null) {
                    instance = new AudioRecordCache();
                }
            }
        }

        return instance;
    }

    /**
     * Returns true only after the entry is committed. It returns false for null data, when the
     * cache is unavailable, when edit yields no editor (DiskLruCache does this while another edit
     * of the same key is open), or on an IOException.
     */
    public boolean put(String audioUrl, byte[] audioRecord) {
        boolean result = false;
        String key = MD5Util.hashKeyForDisk(audioUrl);
        if (audioRecord == null) {
            Log.i("audioCache", "cache data is null");
        } else {
            DiskLruCache.Editor error = null;
            try {
                error = diskLruCache == null ? null : diskLruCache.edit(key);
                if (error != null) {
                    // Index 0, because the cache was opened with one value per entry.
                    OutputStream os = error.newOutputStream(0);
                    try {
                        os.write(audioRecord);
                    } finally {
                        // The stream is closed before commit, so all written bytes are in place
                        // when the entry is committed.
                        os.close();
                    }
                    error.commit();
                    result = true;
                } else {
                    Log.i("audioCache", "Can not find the cache file");
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Only an uncommitted edit is aborted, and errors from abort are ignored so that
                // put still returns false.
                if (error != null && !result) {
                    try {
                        error.abort();
                    } catch (IOException | IllegalStateException ignored) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * Copies the cached entry into a plain "<key>.voice" file so callers get a file path. Once
     * that file exists, it is returned without consulting the cache. Returns null when the file is
     * missing and the cache has no entry, or when the copy fails.
     */
    public String get(String audioUrl) {
        String key = MD5Util.hashKeyForDisk(audioUrl);
        // The copy sits beside the cache entries and is named by the same hash key.
        File cacheFile = new File(this.dir, File.separator + key + ".voice");
        if (!cacheFile.exists()) {
            try {
                DiskLruCache.Snapshot ins = diskLruCache == null ? null : diskLruCache.get(key);
                if (ins == null) return null;
                // The target file is created before copying; after an IOException it is deleted
                // and null is returned.
                cacheFile.createNewFile();
                InputStream in;
                in = ins.getInputStream(0);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(cacheFile);
                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    byte[] data = new byte[1024];
                    while (true) {
                        int length = in.read(data);
                        if (length == -1) break;
                        out.write(data, 0, length);
                    }
                    out.flush();
                } finally {
                    // The nested finally closes the snapshot even if closing either stream throws.
                    try {
                        if (out != null) out.close();
                        in.close();
                    } finally {
                        ins.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                cacheFile.delete();
                return null;
            }
        }
        return cacheFile.getPath();
    }

    /**
     * 将一个文件的内容转化为Base64字符串
     *
     * @param filePath 文件路径
     * @return String
     */
    public static String encodeBase64File(String filePath) throws Exception {
        File file = new File(filePath);
        FileInputStream inputFile = new FileInputStream(file);
        // The buffer is sized from file.length() cast to int and filled by a single read.
        // Base64.DEFAULT output contains line breaks.
        byte[] buffer = new byte[(int) file.length()];
        try {
            inputFile.read(buffer);
        } finally {
            inputFile.close();
        }
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * 将Base64字符串解码并保存到指定的位置 指定文件名称
     *
     * @param base64Code 编码后的字串
     * @param targetPath 文件路径 绝对地址+文件名称 例 d:/data/b.txt
     * @throws Exception
     */
    public static void decoderBase64File(String base64Code, String targetPath) throws Exception {
        // Decoding with DEFAULT accepts the line-broken output of encodeBase64File.
        // FileOutputStream creates targetPath or overwrites it.
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(targetPath);
        try {
            out.write(buffer);
        } finally {
            out.close();
        }
    }
}
