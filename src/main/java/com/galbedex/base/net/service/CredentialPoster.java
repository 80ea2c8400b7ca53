package com.galbedex.base.net.service;

import android.content.Context;

import com.galbedex.base.dao.api.UserManagerSession;

import okhttp3.Callback;

/**
 * Implementations must also provide every UserManagerSession member.
 */
public interface CredentialPoster extends UserManagerSession {

    /**
     * All three posts share one shape: two strings and a callback.
     */
    void postPrimary(Context context, String s0, String s1,Callback httpCallback);

    void postSecondary(Context context, String s0, String s1,Callback httpCallback);

    void postTertiary(Context context, String s0, String s1,Callback httpCallback);

    /**
     * The user's status as the server last sent it (its online field); 0 with no user.
     */
    default int getUserStatus(Context context, com.galbedex.base.dao.entity.UserSystem user) {
        return user == null ? 0 : user.getOnline();
    }
}
