package com.galbedex.base.net.retrofit.retrofitapi;

import io.reactivex.v;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PostService {
    /**
     * Same path as postUserSaveToServer below; the map contents decide which one the server
     * handles.
     */
    @FormUrlEncoded
    @POST("and_clt_userDo.html")
    v<String> addMasterAppraise(@FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("dynamics/like")
    v<String> likeSocial(@FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("smreply/replyvoice")
    v<String> postVoiceReply(@FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("dynamics/adddynamics")
    v<String> addSocialAsk(@FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("dynamics/reply")
    v<String> addSocialReply(@FieldMap Map<String, String> map);
    /**
     * delFriend and makeFriend post to the same path. Only the map's fields decide which action
     * the server takes.
     */
    @FormUrlEncoded
    @POST("and_clt_books.html")
    v<String> delFriend(@FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("and_clt_books.html")
    v<String> makeFriend(@FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("and_clt_userDo.html")
    v<String> postUserSaveToServer(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("newwxpay/wx")
    v<String> getWeiXinPay(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("masterques/upservice")
    v<String> upMasterService(@FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("askquestion/addpoint")
    v<String> addPointAfterShare(@FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("appusersignin/getSignInInfo.html")
    v<String> getSignInInfo(@FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("appuser/editconfigstatus")
    v<String> editConfigStatus(@FieldMap Map<String, String> map);


    /**
     * loginOne, qqRegister, dsUser and register all post to and_clt_au.html with identical
     * signatures, so nothing but the map's fields tells them apart on the server.
     */
    @FormUrlEncoded
    @POST("and_clt_au.html")
    v<String> loginOne(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("and_clt_smAsk.html")
    v<String> addAsk(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("askquestion/addaskcz.html")
    v<String> addaskcz(@FieldMap Map<String, String> map);



    /**
     * The four cash methods share one path and one signature. The fields in the map are the only
     * thing that separates add, delete, update and order.
     */
    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    v<String> addCashAccount(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    v<String> deleteCashAccount(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    v<String> updateCashAccount(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    v<String> addCashOrder(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("askquestion/myfavorites.html")
    v<String> getMyFavorites(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("mrkj_check_master.html")
    v<String> applyForForecaster(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("and_clt_au.html")
    v<String> qqRegister(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("and_clt_au.html")
    v<String> dsUser(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("and_clt_au.html")
    v<String> register(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("askquestion/replyask")
    v<String> addStarsignTarotReply(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("askquestion/addmyfavorites.html")
    v<String> addStarsignTarotFavorite(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("askquestion/delmyfavorites.html")
    v<String> delStarsignTarotFavorite(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("askquestion/selftest_s5.html")
    v<String> selfTestingForFiveData(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("newselftest/madefortune")
    v<String> madefortune(@FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("askquestion/commitanswer")
    v<String> sendRingAnswer(@FieldMap Map<String, String> map);

}
