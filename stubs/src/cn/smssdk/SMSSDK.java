/* Stand-in for the Mob SMSSDK (cn.smssdk, not served by any registry here): no SMS and no network.
 * A code "sent" to a number is made and kept on this device only (and written to the log), and only
 * that code verifies the number. */
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsMessage;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Verification codes for phone numbers, kept locally.
 */
public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int EVENT_GET_VOICE_VERIFICATION_CODE = 8;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final String TAG = "SMSSDK";
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    /** Code last sent to each "zone+phone". */
    private static final Map<String, String> sentCodes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Reads a code out of a received SMS and tells the listener when it is one that was sent. */
    public interface VerifyCodeReadListener {
        void onReadVerifyCode(String code);
    }

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /** "Sends" a new 4-digit code by SMS to the number. */
    public static void getVerificationCode(String zone, String phone) {
        sendCode(EVENT_GET_VERIFICATION_CODE, zone, phone);
    }

    /** "Sends" a new 4-digit code by voice call to the number. */
    public static void getVoiceVerifyCode(String zone, String phone) {
        sendCode(EVENT_GET_VOICE_VERIFICATION_CODE, zone, phone);
    }

    /** Verifies the code against the one last sent to the number; a code verifies once. */
    public static void submitVerificationCode(String zone, String phone, String code) {
        String key = zone + phone;
        String sent;
        synchronized (sentCodes) {
            sent = sentCodes.get(key);
            if (sent != null && sent.equals(code)) {
                sentCodes.remove(key);
            }
        }
        if (sent != null && sent.equals(code)) {
            dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
        } else {
            dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("验证码错误"));
        }
    }

    /** Tells the listener the code in the SMS when it is one that was sent and not yet used. */
    public static void readVerificationCode(SmsMessage message, VerifyCodeReadListener listener) {
        if (message == null || listener == null || message.getMessageBody() == null) {
            return;
        }
        Matcher matcher = Pattern.compile("\\d{4,6}").matcher(message.getMessageBody());
        while (matcher.find()) {
            synchronized (sentCodes) {
                if (sentCodes.containsValue(matcher.group())) {
                    listener.onReadVerifyCode(matcher.group());
                    return;
                }
            }
        }
    }

    private static void sendCode(int event, String zone, String phone) {
        if (phone == null || !phone.matches("\\d{5,20}")) {
            dispatch(event, RESULT_ERROR, new Throwable("手机号码格式不正确"));
            return;
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        synchronized (sentCodes) {
            sentCodes.put(zone + phone, code);
        }
        Log.i(TAG, "验证码(本机模拟, 未发送短信) +" + zone + " " + phone + ": " + code);
        dispatch(event, RESULT_COMPLETE, phone);
    }

    private static void dispatch(final int event, final int result, final Object data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
