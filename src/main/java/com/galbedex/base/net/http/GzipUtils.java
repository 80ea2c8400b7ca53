/*
 * Compresses or decompresses a whole stream in memory with gzip and returns the complete result as
 * a byte array. Both methods read their input to the end, and any IOException becomes a
 * BearException with a user-facing message, so callers handle one exception type.
 */
package com.galbedex.base.net.http;

import com.galbedex.base.util.exceptions.BearException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
    /**
     * compress gzip
     */
    public static byte[] compress(InputStream in) throws BearException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            // Reads 1 KB chunks until read returns -1 at end of stream. The input stream is left
            // open for the caller.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                gos.write(buffer, 0, len);
            }
            // Pushes the remaining deflated data and the gzip trailer into bos before its bytes
            // are taken.
            gos.finish();
            gos.close();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new BearException("数据异常,请您稍后再试,或联系客服");
        }
    }

    /**
     * decompress gzip
     */
    public static byte[] decompress(InputStream is) throws BearException {
        GZIPInputStream gis = null;
        ByteArrayOutputStream os = null;
        try {
            // Fails with IOException, and so with BearException, if the input has no gzip header.
            gis = new GZIPInputStream(is);
            os = new ByteArrayOutputStream();
            byte[] data = new byte[4096];
            int count;
            // The loop stops on 0 or -1.
            while ((count = gis.read(data)) > 0) {
                os.write(data, 0, count);
            }
            // Closing gis also closes is; the finally block repeats both closes so they also
            // happen when an exception ends the loop.
            gis.close();

            os.close();

            return os.toByteArray();
        } catch (IOException e) {
            throw new BearException("数据异常,请您稍后再试,或联系客服");
        } finally {
            try {
                if (gis != null) {
                    gis.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
