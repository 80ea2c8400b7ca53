/*
 * Declares the Retrofit endpoints used mainly to read data. Each method maps to one relative path
 * on the configured base URL and returns an RxJava Observable that runs the HTTP call when it is
 * subscribed. Callers pass every request parameter as one string map. Methods marked @GET put the
 * entries in the query string, and methods marked with both @FormUrlEncoded and @POST send them as
 * a form body. Every method but one returns the raw response text as a String, so parsing is left
 * to callers. Several methods share a path and differ only in the map the caller builds.
 */
package com.galbedex.base.net.retrofit.retrofitapi;

import com.galbedex.base.dao.json.bean.SmSelfTestingValuesJson;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Retrofit builds the implementation from these annotations. A path with no leading slash resolves
 * against the path of the base URL. A null key or value in any map makes Retrofit throw instead of
 * sending the request.
 */
public interface GetService {

    @GET("newselftest/firsttab")
    Observable<String> getSelfTestMainViewData(@QueryMap Map<String, String> map);
    @GET("newselftest/zncs")
    Observable<String> getSelectionTest(@QueryMap Map<String, String> map);
    @GET("dynamics/replylist")
    Observable<String> getDynamicsReplylist(@QueryMap Map<String, String> map);
    @GET("and_clt_syspar.html")
    Observable<String> getDefaultValues(@QueryMap Map<String, String> map);
    @GET("cartoon/main.html")
    Observable<String> getMainRelaxCartoon(@QueryMap Map<String, String> map);
    @GET("cartoon/cartoondetail")
    Observable<String> comicDetail(@QueryMap Map<String, String> map);
    @GET("cartoon/screen")
    Observable<String> getLaunchADImage(@QueryMap Map<String, String> map);
    @GET("cartoon/float")
    Observable<String> getFloatJson(@QueryMap Map<String, String> map);
    /**
     * getMyChangeValue, getLzzj and savePushBindInfo send GETs to and_clt_au.html, and the two
     * ranking methods send form POSTs there. The path does not tell these calls apart, so the
     * operation depends only on the map contents.
     */
    @GET("and_clt_au.html")
    Observable<String> getMyChangeValue(@QueryMap Map<String, String> map);
    @GET("appuser/mychangevalue")
    Observable<String> getValueChanged(@QueryMap Map<String, String> map);
    @GET("appuser/message.html")
    Observable<String> getMessage(@QueryMap Map<String, String> map);
    @GET("appuser/token")
    Observable<String> getRongIMToken(@QueryMap Map<String, String> map);
    @GET("smSelf/getOrder")
    Observable<String> getOrder(@QueryMap Map<String, String> map);
    @FormUrlEncoded
    @POST("smSelf/getValues")
    Observable<String> getValues(@FieldMap Map<String, String> map);
    @GET("appuser/pointlist")
    Observable<String> getUserPointlist(@QueryMap Map<String, String> map);
    @GET("dynamics/worddetail")
    Observable<String> getDynamicsWordDetail(@QueryMap Map<String, String> map);
    @GET("dynamics/wordlist")
    Observable<String> getDynamicsWordList(@QueryMap Map<String, String> map);
    @GET("appuser/getUser")
    Observable<String> getUserById(@QueryMap Map<String, String> map);
    /**
     * acceptReply, czReply, getMyReplys30 and getMyAsks all send GETs to and_clt_smAsk.html. Only
     * the parameters the caller puts in the map select which of these operations runs.
     */
    @GET("and_clt_smAsk.html")
    Observable<String> acceptReply(@QueryMap Map<String, String> map);
    @GET("and_clt_smAsk.html")
    Observable<String> czReply(@QueryMap Map<String, String> map);
    /**
     * getMyGoldNotes and getPointHistorys share and_clt_phis.html, so each caller must supply the
     * map fields that pick the right listing.
     */
    @GET("and_clt_phis.html")
    Observable<String> getMyGoldNotes(@QueryMap Map<String, String> map);
    @GET("and_clt_smAsk.html")
    Observable<String> getMyReplys30(@QueryMap Map<String, String> map);
    @GET("and_clt_au.html")
    Observable<String> getLzzj(@QueryMap Map<String, String> map);
    @GET("and_clt_userDo.html")
    Observable<String> getMasterAppraise(@QueryMap Map<String, String> map);
    @GET("and_clt_phis.html")
    Observable<String> getPointHistorys(@QueryMap Map<String, String> map);
    /**
     * and_clt_books.html
     * 获取米谷好友列表 */
    @GET("and_clt_books.html")
    Observable<String> getMyFriendsFromNet(@QueryMap Map<String, String> map);
    /**
     * getMyFs uses the same page as getMyFriendsFromNet above. The two calls are distinguished
     * only by their query map.
     */
    @GET("and_clt_books.html")
    Observable<String> getMyFs(@QueryMap Map<String, String> map);
    @GET("and_clt_smAsk.html")
    Observable<String> getMyAsks(@QueryMap Map<String, String> map);


    /**
     * getBankType, getCashAccount and getCashRecords send form POSTs to one page, so their
     * parameters travel in the request body. getCashSumMonth below sends its map as query
     * parameters to the same page.
     */
    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    Observable<String> getBankType(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    Observable<String> getCashAccount(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    Observable<String> getCashRecords(@FieldMap Map<String, String> map);
    @GET("and_clt_cashorder.html")
    Observable<String> getCashSumMonth(@QueryMap Map<String, String> map);


    @GET("askquestion/banner.html")
    Observable<String> getCheckDepositAd(@QueryMap Map<String, String> map);
    @GET("newselftest/freetest_str")
    Observable<String> getFreeTestContent(@QueryMap Map<String, String> map);
    @GET("newselftest/freetest_list")
    Observable<String> getFreeTestList(@QueryMap Map<String, String> map);

    @GET("newselftest/mypaytest")
    Observable<String> getPayTestHistory(@QueryMap Map<String, String> map);

    @GET("newselftest/getsmpay")
    Observable<String> getPayTestInputData(@QueryMap Map<String, String> map);

    @FormUrlEncoded
    @POST("newselftest/getmytestvalue")
    Observable<String> getPayTestDetail(@FieldMap Map<String, String> map);

    @GET("newselftest/moreselftest")
    Observable<String> getMorePayTest(@QueryMap Map<String, String> map);


    @GET("newselftest/freetest")
    Observable<String> getMainFreeTest(@QueryMap Map<String, String> map);

    @GET("newselftest/mfcs")
    Observable<String> getMainFreeTestList(@QueryMap Map<String, String> map);

    @GET("askquestion/queslist")
    Observable<String> getMainInfoList(@QueryMap Map<String, String> map);

    @GET("askquestion/arenalist")
    Observable<String> getMainRingList(@QueryMap Map<String, String> map);


    /**
     * This is the only typed response in the interface. Retrofit needs a registered converter that
     * can turn the body into a list of SmSelfTestingValuesJson, or creating this call fails. Every
     * other method needs a converter that yields a String.
     */
    @GET("and_clt_testing.html")
    Observable<List<SmSelfTestingValuesJson>> getSmSelfTestingValuesJson(@QueryMap Map<String, String> map);

    @GET("dynamics/list")
    Observable<String> getSocialPageList(@QueryMap Map<String, String> map);

    @GET("dynamics/main")
    Observable<String> getSocialMainList(@QueryMap Map<String, String> map);

    @GET("dynamics/getbyid")
    Observable<String> getSocialDetail(@QueryMap Map<String, String> map);

    //分享界面
    @GET("share/getcontent.html")
    Observable<String> getShareContent(@QueryMap Map<String, String> map);
    @GET("share/paytestshare")
    Observable<String> getPaytestShare(@QueryMap Map<String, String> map);
    @GET("askquestion/looklog")
    Observable<String> getFootList(@QueryMap Map<String, String> map);

    @GET("appuser/checksm")
    Observable<String> checkSm(@QueryMap Map<String, String> map);

    @GET("askquestion/tarotindex.html")
    Observable<String> getStarsignTarotDetailAndReplys(@QueryMap Map<String, String> map);
    @GET("askquestion/tarotreplys.html")
    Observable<String> getStarsignTarotReplys(@QueryMap Map<String, String> map);
    @GET("masterques/ischat")
    Observable<String> checkChatOrOrder(@QueryMap Map<String, String> map);

    @GET("appuser/isperfecgold.html")
    Observable<String> checkInfoIsFilled(@QueryMap Map<String, String> map);

    @GET("masterques/needchat")
    Observable<String> checkNeedInitRongIM(@QueryMap Map<String, String> map);

    /**
     * appusersignin/signIn.html
     * 签到
     */
    @GET("appusersignin/signIn.html")
    Observable<String>checkin(@QueryMap Map<String, String> map);
    /**
     * iapppay/addvipgold
     * 米谷会员领取金币*/
    @GET("iapppay/addvipgold")
    Observable<String>addGoldMiguVip(@QueryMap Map<String, String> map);

    /**
     * This read uses GET on and_clt_au.html, while the ranking calls that follow use form POSTs to
     * the same page. Moving a parameter between them means moving it between the query string and
     * the body.
     */
    @GET("and_clt_au.html")
    Observable<String> savePushBindInfo(@QueryMap Map<String, String> map);

    /**
     * and_clt_au.html
     * 获取总榜 */
    @FormUrlEncoded
    @POST("and_clt_au.html")
    Observable<String> getTotalRankings(@FieldMap Map<String, String> map);

    /**
     * and_clt_au.html
     * 获取周榜 */
    @FormUrlEncoded
    @POST("and_clt_au.html")
    Observable<String> getWeekRankings(@FieldMap Map<String, String> map);

    /**
     * These list and search calls are form POSTs, so their parameters go in the request body
     * rather than in the URL.
     */
    @FormUrlEncoded
    @POST("askquestion/viplist.html")
    Observable<String> getQuestion(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("askquestion/mainlist.html")
    Observable<String> getQuestionAndAd(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("askquestion/allsearch.html")
    Observable<String> publicSearch(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("askquestion/reward618.html")
    Observable<String> reward_list(@FieldMap Map<String, String> map);

    /**
     * 支付宝充值
     */
    @FormUrlEncoded
    @POST("iapppay/addgold")
    Observable<String>baibao_chongzhi(@FieldMap Map<String, String> map);

    /**
     * 检查更新
     */
    @GET("android_client_update.html")
    Observable<String> isUpgradeApps(@QueryMap Map<String, String> map);
}
