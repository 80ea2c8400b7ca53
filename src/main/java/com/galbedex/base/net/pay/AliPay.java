/*
 * Builds an Alipay order string from a PayCode, signs it with RSA and hands it to the Alipay SDK's
 * PayTask, then reports the outcome to a PaymentHelper.PayCallback. payWithAlipay does the build,
 * sign and pay steps inside a BackgroundTask and inspects the SDK's result string in onNext.
 * There, handleResult picks onSuccess or onError2 by looking for fixed codes in that string.
 * Signing goes through RsaSigner, which decodes the PKCS#8 private key and encodes the SHA1withRSA
 * signature with the nested Base64Codec. An exception anywhere while building, signing or paying
 * ends as a null result, which is reported through onError2 with a null message.
 */
package com.galbedex.base.net.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.galbedex.base.dao.entity.PayCode;
import com.galbedex.base.net.PaymentHelper;
import com.galbedex.base.net.http.BackgroundTask;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

public class AliPay {

    /**
     * coins and giftCoins only feed the order's body text, and totalFee is written unchanged as
     * total_fee. payCode supplies the trade number, subject, notify URL, seller, signing key and
     * the coupon data passed on success.
     */
    public static void payWithAlipay(final Activity activity, final PayCode payCode, final int coins, final int giftCoins,final int totalFee,final PaymentHelper.PayCallback callback) {
        new BackgroundTask() {
            @Override
            public Object doSomethingBackground() {
                // onNext casts whatever this returns to String, so pay must keep returning a
                // String or null.
                return pay();
            }

            @Override
            public void onNext(Object o) {
                String result = (String) o;
                handleResult(result);
            }

            public String pay() {
                String result;
                try {
                    String partnerId = "YOUR_ALIPAY_PARTNER_ID";
                    String out_trade_no = payCode.getOut_trade_no();
                    String subject = payCode.getBody();
                    // Example: coins 100 and giftCoins 20 give the body text "100金币+20金币".
                    String body = coins + "金币+" + giftCoins + "金币";
                    // Each field is appended as key="value", with pairs joined by &. The signature
                    // below covers this exact text as UTF-8, so field order and quoting are part
                    // of what gets signed.
                    String content = "partner=" + "\"" + partnerId + "\"";

                    content += "&out_trade_no=" + "\"" + out_trade_no + "\"";
                    content += "&subject=" + "\"" + subject + "\"";
                    content += "&body=" + "\"" + body + "\"";

                    String total_fee = String.valueOf(totalFee);
                    content += "&total_fee=" + "\"" + total_fee + "\"";
                    // Only the notify and return URLs are URL-encoded inside their quotes; subject
                    // and body are inserted raw.
                    content += "&notify_url=" + "\"" + URLEncoder.encode(payCode.getNotify_url(),"utf-8") + "\"";
                    content += "&service=" + "\"mobile.securitypay.pay\"";
                    content += "&_input_charset=" + "\"UTF-8\"";
                    content += "&return_url=" + "\"" + URLEncoder.encode("http://m.alipay.com","utf-8") + "\"";

                    content += "&payment_type=" + "\"1\"";

                    content += "&seller_id=" + "\"" + payCode.getSeller_email() + "\"";

                    content += "&it_b_pay=" + "\"1m\"";

                    // The text is signed only up to it_b_pay; sign and sign_type are appended
                    // afterwards and are not part of the signed text.
                    String sign = RsaSigner.sign(content, payCode.getPrivate_key());
                    // The Base64 signature can contain +, / and =, so it is URL-encoded before
                    // quoting. If signing failed, sign is null, this encode call throws, and the
                    // catch turns that into a null result.
                    content += "&sign=" + "\"" + URLEncoder.encode(sign,"UTF-8") + "\"";

                    content += "&sign_type=" + "\"RSA\"";

                    PayTask payTask = new PayTask(activity);
                    if (content.startsWith("\uFEFF")) {
                        int i = content.indexOf("{");
                        int j = content.lastIndexOf("}");
                        content = content.substring(i, j + 1);
                    }
                    // Whatever string the SDK returns here is what handleResult inspects.
                    result = payTask.pay(content);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A null result falls into handleResult's error branch, where it is also the
                    // message passed to onError2.
                    result = null;
                }
                return result;
            }

            public void handleResult(String result) {
                // Success needs a callback, a non-empty result and the substring "9000" anywhere
                // in it. The coupon data from payCode is passed along with the raw result.
                if(callback!=null&&!TextUtils.isEmpty(result)&&result.contains("9000")){
                    callback.onSuccess(result,payCode.getCouponjson());
                }else{
                    // With a null callback nothing is reported, for success or failure.
                    if(callback!=null){
                        String msg;
                        // A result containing "6001" gets a fixed cancel message instead of the
                        // raw text.
                        if(!TextUtils.isEmpty(result)&&result.contains("6001")){
                            msg = "用户取消";
                        }else{
                            // Any other failure passes the raw SDK string, or null, as the
                            // message.
                            msg = result;
                        }
                        callback.onError2(msg);
                    }
                }
            }
        }.execute();



    }



    /**
     * Standard Base64 with the alphabet A–Z, a–z, 0–9, + and /, with '=' padding and no line
     * breaks, used by RsaSigner to read the key and write the signature. encode always emits whole
     * 4-character groups. decode drops whitespace first and returns null when the remaining length
     * is not a multiple of 4.
     */
    private static final class Base64Codec {

        private static final boolean CHUNKED = false;

        /**
         * Lookup table for turning a byte into its numeric value
         */
        private static final byte[] DECODE_TABLE;

        /**
         * Lookup table for turning a Base64 alphabet position into the
         * corresponding ASCII character.
         */
        private static final char[] ENCODE_TABLE;

        /**
         * Bits per byte; also the leftover bit count when one byte remains after the full 3-byte
         * groups.
         */
        private static final int BYTE_BITS = 8;

        /**
         * Leftover bit count when two bytes remain after the full 3-byte groups (2 × 8).
         */
        private static final int HALF_BYTE_BITS = 16;

        /**
         * Used in decode as the number of characters per encoded group.
         */
        private static final int QUARTER_BITS = 4;

        /**
         * 24 bits: one group of 3 input bytes, encoded as 4 characters of 6 bits each.
         */
        private static final int BITS_PER_GROUP = BYTE_BITS * 3;

        /**
         * Size of DECODE_TABLE; isBase64Char checks that a character is below this value before
         * indexing.
         */
        private static final int ASCII_LIMIT = 0x80;

        private static final int ALPHABET_SIZE = 64;

        private static final char PAD_CHAR = '=';

        private static final int SIGN_BIT_MASK = -128;

        static {
            // Every ASCII code starts at -1, meaning not in the alphabet; '=' and whitespace keep
            // that value.
            DECODE_TABLE = new byte[ASCII_LIMIT];
            for (int i = 0; i < DECODE_TABLE.length; i++) {
                DECODE_TABLE[i] = -1;
            }
            // Mapping: 'A'–'Z' go to 0–25, 'a'–'z' to 26–51 and '0'–'9' to 52–61. Byte loop
            // counters are enough because all these codes are below 128.
            for (byte i = 'Z'; i >= 'A'; i--) {
                DECODE_TABLE[i] = (byte) (i - 'A');
            }
            for (byte i = 'z'; i >= 'a'; i--) {
                DECODE_TABLE[i] = (byte) (i - 'a' + 26);
            }
            for (byte i = '9'; i >= '0'; i--) {
                DECODE_TABLE[i] = (byte) (i - '0' + 52);
            }

            DECODE_TABLE['+'] = 62;
            DECODE_TABLE['/'] = 63;
            // ENCODE_TABLE is the inverse of DECODE_TABLE over 0–63, e.g. index 26 gives 'a' and
            // 52 gives '0'.
            ENCODE_TABLE = new char[ALPHABET_SIZE];
            for (int i = 0; i <= 25; i++) {
                ENCODE_TABLE[i] = (char) ('A' + i);
            }
            for (int i = 26, j = 0; i <= 51; i++, j++) {
                ENCODE_TABLE[i] = (char) ('a' + j);
            }
            for (int i = 52, j = 0; i <= 61; i++, j++) {
                ENCODE_TABLE[i] = (char) ('0' + j);
            }
            ENCODE_TABLE[62] = '+';
            ENCODE_TABLE[63] = '/';
        }

        /**
         * Returns whether or not the <code>octect</code> is a space, tab,
         * carriage return or line feed.
         *
         * @param octect The value to test
         * @return <code>true</code> if the value is whitespace,
         * <code>false</code> otherwise.
         */
        private static boolean isWhitespace(char octect) {
            // Only these four characters are skipped by removeWhitespace; other control characters
            // make decode return null.
            return octect == 0x20 || octect == 0xd || octect == 0xa
                    || octect == 0x9;
        }

        /**
         * Tests whether a character is the Base64 pad character.
         *
         * @param octect character to test
         * @return <code>true</code> if the character is '=', false otherwise
         */
        private static boolean isPadChar(char octect) {

            if (octect == PAD_CHAR) {
                return true;
            }
            return false;
        }

        /**
         * Tests whether a character is within the Base64 alphabet.
         *
         * @param octect character to test
         * @return <code>true</code> if the character is a valid Base64
         * character, false otherwise
         */
        private static boolean isBase64Char(char octect) {

            // The range test comes first, so characters at or above 0x80 never index past the
            // 128-entry table.
            if (octect < 0x0080 && DECODE_TABLE[octect] != -1) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Encodes binary data using Base64.
         *
         * @param binaryData Array containing binary data to encode.
         * @return Base64-encoded data.
         */
        public static String encode(byte[] binaryData) {
            String encoded;
            if (binaryData == null) {
                return null;
            }

            // The work is done in bits: n bytes are n × 8 bits, split into 24-bit groups plus a
            // remainder of 0, 8 or 16.
            int lengthDataBits = binaryData.length * BYTE_BITS;
            if (lengthDataBits == 0) {
                return "";
            }

            // Example: 5 bytes are 40 bits, giving one full group and 16 leftover bits, so two
            // quartets and 8 output characters ending in one '='.
            int fewerThan24bits = lengthDataBits % BITS_PER_GROUP;
            int numberTriplets = lengthDataBits / BITS_PER_GROUP;
            int numberQuartet = fewerThan24bits != 0 ? numberTriplets + 1
                    : numberTriplets;
            char[] encodedData = new char[numberQuartet * 4];
            int encodedIndex = 0;
            int dataIndex = 0;
            for (int i = 0; i < numberTriplets; i++) {
                byte k, l, m;
                k = binaryData[dataIndex++];
                l = binaryData[dataIndex++];
                m = binaryData[dataIndex++];
                // val1 holds k's low 2 bits in positions 4–5 plus l's high 4 bits. val2 holds l's
                // low 4 bits in positions 2–5 plus m's top 2 bits. val3 holds m's low 6 bits.
                byte val1 = (byte) (((k & 0x3) << 4) | ((l & 0xf0) >> 4));
                byte val2 = (byte) (((l & 0xf) << 2) | ((m & 0xc0) >> 6));
                byte val3 = (byte) (m & 0x3f);
                // This parses as (k >> 2) ^ 0xc0. Shifting a negative byte sign-extends, and the
                // XOR clears the copied-in 1 bits so the index stays in 0–63. Example: for k =
                // 0xFF (-1), -1 >> 2 is still -1, and XOR 0xc0 then the cast leave 0x3F, index 63.
                k = (k & 0x80) == 0 ? (byte) (k >> 2)
                        : (byte) ((k) >> 2 ^ 0xc0);
                l = (l & 0x80) == 0 ? (byte) (l >> 4)
                        : (byte) ((l) >> 4 ^ 0xf0);
                m = (m & 0x80) == 0 ? (byte) (m >> 6)
                        : (byte) ((m) >> 6 ^ 0xfc);
                encodedData[encodedIndex++] = ENCODE_TABLE[k];
                // Trace for bytes 0x4D 0x61 0x6E: k gives 19, l | val1 gives 22, m | val2 gives 5
                // and val3 gives 46, producing "TWFu".
                encodedData[encodedIndex++] = ENCODE_TABLE[l | val1];
                encodedData[encodedIndex++] = ENCODE_TABLE[m | val2];
                encodedData[encodedIndex++] = ENCODE_TABLE[val3];
            }

            // With one byte left, its 8 bits fill two characters, the second padded with zero
            // bits, and two '=' complete the quartet.
            if (fewerThan24bits == BYTE_BITS) {
                byte k;
                k = binaryData[dataIndex];
                byte val1 = (byte) ((k & 0x3) << 4);
                k = (k & 0x80) == 0 ? (byte) (k >> 2)
                        : (byte) ((k) >> 2 ^ 0xc0);
                encodedData[encodedIndex++] = ENCODE_TABLE[k];
                encodedData[encodedIndex++] = ENCODE_TABLE[val1];
                encodedData[encodedIndex++] = PAD_CHAR;
                encodedData[encodedIndex++] = PAD_CHAR;
            } else if (fewerThan24bits == HALF_BYTE_BITS) {
                byte k, l;
                k = binaryData[dataIndex];
                l = binaryData[dataIndex + 1];
                byte val1 = (byte) ((l & 0xf) << 2);
                byte val2 = (byte) (k & 0x3);
                k = (k & 0x80) == 0 ? (byte) (k >> 2)
                        : (byte) ((k) >> 2 ^ 0xc0);
                l = (l & 0x80) == 0 ? (byte) (l >> 4)
                        : (byte) ((l) >> 4 ^ 0xf0);
                encodedData[encodedIndex++] = ENCODE_TABLE[k];
                encodedData[encodedIndex++] = ENCODE_TABLE[l | (val2 << 4)];
                encodedData[encodedIndex++] = ENCODE_TABLE[val1];
                encodedData[encodedIndex++] = PAD_CHAR;
            }

            encoded = new String(encodedData);
            return encoded;

        }

        /**
         * Decodes Base64 data into binary data.
         *
         * @param encoded String containing Base64 data.
         * @return Array containing decoded data.
         */
        public static byte[] decode(String encoded) {
            if (encoded == null) {
                return null;
            }

            // toCharArray gives a separate array, so removeWhitespace can compact it in place
            // without touching the caller's string.
            char[] base64Data = encoded.toCharArray();
            // remove white spaces
            int len = removeWhitespace(base64Data);
            byte[] dataArray;
            // A bad length is rejected with null rather than an exception.
            if ((len % QUARTER_BITS) != 0) {
                return null;
            }

            int numberQuadruple = (len / QUARTER_BITS);
            // Empty or all-whitespace input decodes to an empty array.
            if (numberQuadruple == 0) {
                return new byte[0];
            }

            // The array is sized for full groups; when the last group has padding, a shorter copy
            // is returned instead.
            dataArray = new byte[numberQuadruple * 3];
            char d1, d2, d3, d4;
            int i;
            int encodedIndex = 0;
            int dataIndex = 0;
            // decode all but the last quadruple
            for (i = 0; i < numberQuadruple - 1; i++) {

                // The first failing character stops the chain, so in the middle groups '=' or any
                // non-alphabet character makes the result null.
                if (!isBase64Char((d1 = base64Data[dataIndex++]))
                        || !isBase64Char((d2 = base64Data[dataIndex++]))
                        || !isBase64Char((d3 = base64Data[dataIndex++]))
                        || !isBase64Char((d4 = base64Data[dataIndex++]))) {
                    return null;
                }
                byte b1 = DECODE_TABLE[d1];
                byte b2 = DECODE_TABLE[d2];
                byte b3 = DECODE_TABLE[d3];
                byte b4 = DECODE_TABLE[d4];
                // Each group of four 6-bit values b1..b4 becomes three bytes: b1 joined with b2's
                // top 2 bits, then b2's low 4 bits with b3's top 4, then b3's low 2 bits with b4.
                dataArray[encodedIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
                dataArray[encodedIndex++] = (byte) ((b2 & 0xf) << 4 | (b3 >> 2 & 0xf));
                dataArray[encodedIndex++] = (byte) ((b3 << 6) | b4);
            }
            // decode last quadruple
            if (!isBase64Char((d1 = base64Data[dataIndex++]))
                    || !isBase64Char((d2 = base64Data[dataIndex++]))) {
                return null;
            }
            // By this point i equals numberQuadruple - 1 and encodedIndex equals i × 3; the padded
            // branches use these for their sizes and write positions.
            d3 = base64Data[dataIndex++];
            d4 = base64Data[dataIndex++];
            if (!isBase64Char(d3) || !isBase64Char(d4)) {// Check if they are pad characters.
                // A group of the form "xx==" carries one byte: 6 bits from d1 and the top 2 of
                // d2's 6, so d2's low 4 bits must be unused zeros. Example: "TQ==" gives 19 and
                // 16, and (19 << 2) | (16 >> 4) = 77.
                if (isPadChar(d3) && isPadChar(d4)) {
                    if ((DECODE_TABLE[d2] & 0xf) != 0)// last 4 bits should be
                        // zero
                    {
                        return null;
                    }
                    // Example: for "TWFuTQ==", i = 1, so tmp has 4 bytes, the 3 from "TWFu" plus
                    // the one from this group.
                    byte[] tmp = new byte[i * 3 + 1];
                    System.arraycopy(dataArray, 0, tmp, 0, i * 3);
                    tmp[encodedIndex] = (byte) ((DECODE_TABLE[d1] << 2) | (DECODE_TABLE[d2] >> 4));
                    return tmp;
                } else if (!isPadChar(d3) && isPadChar(d4)) {
                    // A group of the form "xxx=" carries two bytes in 18 bits, leaving d3's low 2
                    // bits unused, so they must be zero.
                    byte b3 = DECODE_TABLE[d3];
                    if ((b3 & 0x3) != 0)// last 2 bits should be zero
                    {
                        return null;
                    }
                    byte[] tmp = new byte[i * 3 + 2];
                    System.arraycopy(dataArray, 0, tmp, 0, i * 3);
                    tmp[encodedIndex++] = (byte) ((DECODE_TABLE[d1] << 2) | (DECODE_TABLE[d2] >> 4));
                    tmp[encodedIndex] = (byte) (((DECODE_TABLE[d2] & 0xf) << 4) |
                            ((b3 >> 2) & 0xf));
                    return tmp;
                } else {
                    // Any other mix, such as '=' followed by a non-pad character, is rejected.
                    return null;
                }
            } else {
                // No PAD e.g 3cQl
                byte b1 = DECODE_TABLE[d1];
                byte b2 = DECODE_TABLE[d2];
                byte b3 = DECODE_TABLE[d3];
                byte b4 = DECODE_TABLE[d4];
                dataArray[encodedIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
                dataArray[encodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                dataArray[encodedIndex++] = (byte) ((b3 << 6) | b4);

            }

            return dataArray;
        }

        /**
         * Removes whitespace from the array in place.
         *
         * @param data The base64 data as a char array
         * @return The number of significant characters in the output array.
         */
        private static int removeWhitespace(char[] data) {
            if (data == null) {
                return 0;
            }

            // Count characters that's not whitespace
            int newSize = 0;
            int len = data.length;
            for (int i = 0; i < len; i++) {
                if (!isWhitespace(data[i])) {
                    // Non-whitespace characters slide left over the removed ones. Entries past the
                    // returned count keep stale characters, which decode ignores.
                    data[newSize++] = data[i];
                }
            }
            return newSize;
        }
    }

    /**
     * Signs the order text with SHA1withRSA using a Base64 PKCS#8 private key and returns the
     * signature as Base64, or null when any step throws.
     */
    private static class RsaSigner {

        static final String SIGN_ALGORITHM = "SHA1WithRSA";

        static String sign(String content, String privateKey) {
            try {
                // A key that fails Base64 decoding gives null here, which makes the key spec
                // constructor throw and ends in the catch below.
                PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec( Base64Codec.decode(privateKey) );
                KeyFactory keyf = KeyFactory.getInstance("RSA");
                PrivateKey priKey = keyf.generatePrivate(priPKCS8);
                java.security.Signature signature = java.security.Signature
                        .getInstance(SIGN_ALGORITHM);
                signature.initSign(priKey);
                // The signature covers the UTF-8 bytes of the content, so non-ASCII subject or
                // body text is signed in that encoding.
                signature.update( content.getBytes("UTF-8") );
                byte[] signed = signature.sign();
                String sign = Base64Codec.encode(signed);
                return sign;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }



}
