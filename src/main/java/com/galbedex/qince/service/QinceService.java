/*
 * Declares the request and payment operations that MasterQuestionServiceImpl implements and
 * ManagerRegistry.getInstance hands out. Every request method takes an OkHttp Callback and returns
 * void, so results arrive through that callback. The two pay methods take a Fragment or Activity
 * to start a deposit from and report nothing back.
 */
package com.galbedex.qince.service;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.galbedex.base.dao.entity.MasterQuestion;
import com.galbedex.base.dao.entity.MasterQuestionJson;
import com.galbedex.base.dao.entity.UserSystem;

import okhttp3.Callback;

public interface QinceService {

    void getMasterType(int uid,Callback callback);
    void uploadQuestion(@NonNull MasterQuestion masterQuestion, Callback callback);
    void updateOrder(int uid,String oid,int status,int price,Callback callback);
    void makeFriend(Context context, int uid, int otherUserId,Callback callback);
    void deleteFriend(Context context, int uid,int otherUserId,Callback callback);
    void getUser(Context context, int uid, UserSystem userSystem, Callback callback);

    void getMasterQuestionType(int type,Callback callback);
    void queryMasterQuestions(int type,int status,int page,int uid, Callback callback);
    void getMasterQuestionDetail(int uid,int mid, int type,Callback callback);
    /**
     * In the implementation, photos may be null or empty, in which case no photos field is sent.
     */
    void addMasterAppraise(float jllv,float zqlv,float hylv,
            String content,int stid,int mid,int muid,int uid,String orderId,String photos,Callback callback);
    void deleteMasterQuestion(int uid,int mid,Callback callback);
    void isChatting(int uid,int muid,Callback callback);
    
    /**
     * requestCode is passed through unchanged to the deposit started from the fragment.
     */
    void payFromFragment(Fragment fragment, MasterQuestion masterQuestion,int requestCode);
    void payFromActivity(Activity activity, MasterQuestionJson json);
}
