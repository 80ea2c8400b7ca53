/*
 * Hashes a string's UTF-8 bytes with MD5 and writes each byte as two hex digits, falling back to
 * the decimal String.hashCode when MD5 or UTF-8 is unavailable.
 */
package com.galbedex.base.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要。
 */
public class MD5Util {

    /**
     * 把任意文字（如 URL）变成可作文件名和 DiskLruCache 键的 32 位小写十六进制 MD5。
     */
    public static String hashKeyForDisk(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                String hex = Integer.toHexString(0xFF & b);
                // toHexString drops leading zeros, so byte 0x0A gives "a" and needs a "0" in front
                // to keep two digits per byte.
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return String.valueOf(key.hashCode());
        }
    }
}
