/*
 * Combines network calls and local database access for TestUser records. Three methods queue form
 * POSTs to testuser endpoints through HttpHelper and report results only through the callback. The
 * other methods run synchronously against the local store. They use MyBaseDao for query, create
 * and delete by id, and GenericOrmDao over the helper's TestUser dao for delete by testuserid and
 * for insert.
 */
package com.galbedex.base.net.impl;

import android.content.Context;

import com.galbedex.base.BaseNetConfig;
import com.galbedex.base.dao.GenericOrmDao;
import com.galbedex.base.dao.base.MyBaseDao;
import com.galbedex.base.dao.base.SmDbOpenHelper;
import com.galbedex.base.dao.entity.TestUser;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.net.service.TestUserApi;

import java.sql.SQLException;
import java.util.List;

import okhttp3.Callback;
import okhttp3.FormBody;

public class TestUserRequester implements TestUserApi {

    @Override
    public void submitTestUser(Context context, int appUserId, String testUserName, String sex, String birthday, String birthPlace, int flag, Callback callback) {
        String url = BaseNetConfig.GET_URL_NEW + "testuser/addtestuser.html";
        //创建一个form表单对象
        FormBody formBody = new FormBody.Builder().add("appuserId", String.valueOf(appUserId)).add("realname", String.valueOf(testUserName)).add("sex", String.valueOf(sex)).add("birthtime", String.valueOf(birthday)).add("birthaddress", String.valueOf(birthPlace)).build();
        //请求处理回调
        if (flag == 0) {
            // Flag 0 and every other value post the same request, so flag does not change what is
            // sent.
            HttpHelper.enqueuePost(url, formBody, callback);
        } else {
            HttpHelper.enqueuePost(url, formBody, callback);
        }
    }

    @Override
    public void fetchTestUsers(Context context, int appUserId, int testUserId, Callback callback) {
        // Posts both the owner id and the test user id to the deletetestuser endpoint.
        String url = BaseNetConfig.GET_URL_NEW + "testuser/deletetestuser.html";
        //创建表单对象
        FormBody formBody = new FormBody.Builder().add("appuserId", String.valueOf(appUserId)).add("testuserid", String.valueOf(testUserId)).build();
        //请求处理回调
        HttpHelper.enqueuePost(url, formBody, callback);
    }

    @Override
    public void syncTestUsers(int appUserId, int page, int flag, Callback callback) {
        String url = BaseNetConfig.GET_URL_NEW + "testuser/testuserlist.html";
        //创建表单对象
        FormBody formBody = new FormBody.Builder().add("appuserId", String.valueOf(appUserId)).add("page", String.valueOf(page)).build();
        //请求处理回调
        if (flag == 0) {
            HttpHelper.enqueuePost(url, formBody, callback);
        } else {
            HttpHelper.enqueuePost(url, formBody, callback);
        }
    }

    @Override
    public List<TestUser> loadTestUsers(int appUserId) {
        MyBaseDao<TestUser> dao = new MyBaseDao<>();
        // Returns the local rows whose appuserid column equals the given id.
        return dao.queryForEq(TestUser.class, "appuserid", appUserId);
    }

    @Override
    public boolean validateTestUser(TestUser testUser) {
        MyBaseDao<TestUser> dao = new MyBaseDao<>();
        // Returns true only when create reports exactly one row inserted. No check for an existing
        // record is made first.
        return 1 == dao.create(testUser);
    }

    @Override
    public boolean checkTestUserExists(TestUser user) {
        MyBaseDao<TestUser> testUserMyBaseDao = new MyBaseDao<>();
        // Deletes local rows whose id column matches the user's id and returns deleteForEq's
        // result, so the given user must carry its stored id.
        return testUserMyBaseDao.deleteForEq(TestUser.class, "id", user.getId());
    }

    @SuppressWarnings("all")
    @Override
    public void removeTestUser(SmDbOpenHelper sh, int testUserId) {
        try {
            GenericOrmDao dao = new GenericOrmDao<TestUser>(sh.getTestUserDao());
            // Matches on the testuserid column, a different key from the id column used by the
            // MyBaseDao delete above. The id is passed as a string.
            dao.deleteByField("testuserid", String.valueOf(testUserId));
        } catch (SQLException e) {
            // The SQLException is printed and swallowed, so the caller cannot tell whether the
            // delete happened.
            e.printStackTrace();
        }
    }

    @SuppressWarnings("all")
    @Override
    public void insertTestUser(SmDbOpenHelper sh, TestUser testUser) {
        try {
            GenericOrmDao dao = new GenericOrmDao<TestUser>(sh.getTestUserDao());
            dao.create(testUser);
        } catch (SQLException e) {
            // A failed insert is printed and swallowed, so to the caller it looks the same as a
            // successful one.
            e.printStackTrace();
        }
    }
}
