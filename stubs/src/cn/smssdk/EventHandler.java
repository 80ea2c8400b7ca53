/* Stand-in for the Mob SMSSDK (cn.smssdk, not served by any registry here): the app's SMS handlers
 * extend this class; the stand-in SMSSDK calls afterEvent on the main thread. */
package cn.smssdk;

/**
 * Receives the results of the SMSSDK calls (code sent, code verified, or an error).
 */
public class EventHandler {

    /**
     * @param event  SMSSDK.EVENT_GET_VERIFICATION_CODE, EVENT_GET_VOICE_VERIFICATION_CODE or
     *               EVENT_SUBMIT_VERIFICATION_CODE
     * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
     * @param data   the phone number on success, a Throwable on error
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
