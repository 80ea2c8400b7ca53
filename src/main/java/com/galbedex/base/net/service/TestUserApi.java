/*
 * Declares TestUser operations of two kinds. Three methods report through an OkHttp Callback. The
 * other five either return a list or boolean directly, or write through a caller-supplied
 * SmDbOpenHelper.
 */
package com.galbedex.base.net.service;

import android.content.Context;

import com.galbedex.base.dao.base.SmDbOpenHelper;
import com.galbedex.base.dao.entity.TestUser;

import java.util.List;

import okhttp3.Callback;

/**
 * 测试用户相关接口
 */
public interface TestUserApi {

    void fetchTestUsers(Context context, int key, int key1,Callback httpCallback);
    void submitTestUser(Context context,  int key, String s1,String s2,
                                String s3, String s4, int count,Callback httpCallback);
    List<TestUser> loadTestUsers(int key);
    boolean checkTestUserExists(TestUser testUser);
    /**
     * The only Callback method here that takes no Context.
     */
    void syncTestUsers(int uuId,int begin,int count,Callback httpCallback);
    boolean validateTestUser(TestUser testUser);
    void insertTestUser(SmDbOpenHelper smDb,TestUser testUser);
    void removeTestUser(SmDbOpenHelper smDb, int unionId);
}
