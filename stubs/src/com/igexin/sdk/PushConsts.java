/* Stand-in for the Getui push SDK (com.igexin.sdk, not served by any registry here): the keys and
 * commands of the broadcasts that the SDK sends to the app's push receiver. */
package com.igexin.sdk;

public class PushConsts {

    /** The extra that says what the broadcast carries. */
    public static final String CMD_ACTION = "action";
    /** A pass-through message: extras "payload" (byte[]), "taskid", "messageid". */
    public static final int GET_MSG_DATA = 10001;
    /** The client id of this device: extra "clientid". */
    public static final int GET_CLIENTID = 10002;
}
