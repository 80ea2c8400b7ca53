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

    /** The session's validity code for the user (10 when it is complete), as UserManagerSession gives it. */
    int saveUserSession(Context context, com.galbedex.base.dao.entity.UserSystem user);
}
