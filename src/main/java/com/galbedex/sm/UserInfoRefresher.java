package com.galbedex.sm;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;

/**
 * Re-reads the login user from the server and reports the user's unread message count to a
 * listener (the "me" tab), keeping the count in the session user.
 */
public class UserInfoRefresher {

    /** Receives the unread message count after a refresh. */
    public interface Listener {
        void updateUnreadCount(int unreadCount);
    }

    public static void register(final Listener listener) {
        final UserSystem user = UserSessionManager.getInstance().getUserSystem();
        if (user == null || listener == null) {
            return;
        }
        NetManagers.getModeImpl().getUserById(user.getUserId(), new SimpleSubscriber<UserSystem>(listener) {
            @Override
            public void onNext(UserSystem fresh) {
                int unread = fresh.getUnreadcount() == null ? 0 : fresh.getUnreadcount();
                fresh.setUnreadcount(unread);
                UserSessionManager.getInstance().saveUserSystem(fresh);
                listener.updateUnreadCount(unread);
            }
        });
    }
}
