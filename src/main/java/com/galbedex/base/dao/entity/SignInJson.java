package com.galbedex.base.dao.entity;

import java.io.Serializable;

/**
 * The sign-in state of a day: today's date, whether the user signed in ("1") and the texts.
 */
public class SignInJson implements Serializable {
    private static final long serialVersionUID = 1L;

    private String today;

    private String isSignIn;

    private int yesterdaySignInCount;

    private int signInCount;

    private String signInText;

    public String getToday() {
        return today;
    }

    public String getIsSignIn() {
        return isSignIn;
    }

    public void setIsSignIn(String isSignIn) {
        this.isSignIn = isSignIn;
    }

    public int getYesterdaySignInCount() {
        return yesterdaySignInCount;
    }

    public int getSignInCount() {
        return signInCount;
    }

    public String getSignInText() {
        return signInText;
    }
}
