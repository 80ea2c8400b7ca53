/* Stand-in for the RongCloud IM SDK (not served by any registry here): the base of every message
   body, with the sender's user info attached to it. */
package io.rong.imlib.model;

public abstract class MessageContent {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
