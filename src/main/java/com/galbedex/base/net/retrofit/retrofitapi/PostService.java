/*
 * Declares the Retrofit endpoints used mainly to write data. Every method sends a form-url-encoded
 * POST that carries the caller's string map as the request body, and returns the raw response text
 * as an RxJava Observable. Each method has a counterpart with the same name in PostModelImpl,
 * which takes typed arguments and a callback where these methods take only a map. Several paths
 * are shared, so the map contents alone decide which server operation runs.
 */
package com.galbedex.base.net.retrofit.retrofitapi;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PostService {
    @FormUrlEncoded
    @POST("and_clt_userDo.html")
    Observable<String> addMasterAppraise(@FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("dynamics/like")
    Observable<String> likeSocial(@FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("smreply/replyvoice")
    Observable<String> postVoiceReply(@FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("dynamics/adddynamics")
    Observable<String> addSocialAsk(@FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("dynamics/reply")
    Observable<String> addSocialReply(@FieldMap Map<String, String> map);
    /**
     * delFriend and makeFriend post to the same page, so only the submitted fields separate
     * removing a friend from adding one.
     */
    @FormUrlEncoded
    @POST("and_clt_books.html")
    Observable<String> delFriend(@FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("and_clt_books.html")
    Observable<String> makeFriend(@FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("and_clt_userDo.html")
    Observable<String> postUserSaveToServer(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("newwxpay/wx")
    Observable<String> getWeiXinPay(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("masterques/upservice")
    Observable<String> upMasterService(@FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("askquestion/addpoint")
    Observable<String> addPointAfterShare(@FieldMap Map<String, String> map);
    /**
     * getSignInInfo reads data but is sent as a form POST. The checkin call in GetService sends
     * its map as a GET query instead.
     */
    @FormUrlEncoded
    @POST("appusersignin/getSignInInfo.html")
    Observable<String> getSignInInfo(@FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("appuser/editconfigstatus")
    Observable<String> editConfigStatus(@FieldMap Map<String, String> map);


    /**
     * loginOne, qqRegister, dsUser and register all post to and_clt_au.html, a page GetService
     * also uses. The map must carry whatever fields select the intended action.
     */
    @FormUrlEncoded
    @POST("and_clt_au.html")
    Observable<String> loginOne(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("and_clt_smAsk.html")
    Observable<String> addAsk(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("askquestion/addaskcz.html")
    Observable<String> addaskcz(@FieldMap Map<String, String> map);



    /**
     * All four cash account and order writes post to and_clt_cashorder.html, the same page
     * GetService queries for bank types and records.
     */
    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    Observable<String> addCashAccount(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    Observable<String> deleteCashAccount(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    Observable<String> updateCashAccount(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    Observable<String> addCashOrder(@FieldMap Map<String, String> map);


    /**
     * PostModelImpl pairs getMyFavorites with a list callback of SmAskQuestionJson. This method
     * returns only the raw String, so any conversion to that list happens outside this interface.
     */
    @FormUrlEncoded
    @POST("askquestion/myfavorites.html")
    Observable<String> getMyFavorites(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("mrkj_check_master.html")
    Observable<String> applyForForecaster(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("and_clt_au.html")
    Observable<String> qqRegister(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("and_clt_au.html")
    Observable<String> dsUser(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("and_clt_au.html")
    Observable<String> register(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("askquestion/replyask")
    Observable<String> addStarsignTarotReply(@FieldMap Map<String, String> map);


    /**
     * Adding and deleting favorites use separate paths, unlike the friend calls above, so the path
     * itself selects the action.
     */
    @FormUrlEncoded
    @POST("askquestion/addmyfavorites.html")
    Observable<String> addStarsignTarotFavorite(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("askquestion/delmyfavorites.html")
    Observable<String> delStarsignTarotFavorite(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("askquestion/selftest_s5.html")
    Observable<String> selfTestingForFiveData(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("newselftest/madefortune")
    Observable<String> madefortune(@FieldMap Map<String, String> map);
    @FormUrlEncoded
    @POST("askquestion/commitanswer")
    Observable<String> sendRingAnswer(@FieldMap Map<String, String> map);

}
