package com.galbedex.base.net.retrofit.retrofitapi;

import com.galbedex.base.dao.json.bean.SmSelfTestingValuesJson;

import io.reactivex.v;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface GetService {

    @GET("newselftest/firsttab")
    v<String> getSelfTestMainViewData(@QueryMap Map<String, String> map);
    @GET("newselftest/zncs")
    v<String> getSelectionTest(@QueryMap Map<String, String> map);
    @GET("dynamics/replylist")
    v<String> getDynamicsReplylist(@QueryMap Map<String, String> map);
    @GET("and_clt_syspar.html")
    v<String> getDefaultValues(@QueryMap Map<String, String> map);
    @GET("cartoon/main.html")
    v<String> getMainRelaxCartoon(@QueryMap Map<String, String> map);
    @GET("cartoon/cartoondetail")
    v<String> comicDetail(@QueryMap Map<String, String> map);
    @GET("cartoon/screen")
    v<String> getLaunchADImage(@QueryMap Map<String, String> map);
    /**
     * and_clt_au.html is reached by GET here and by POST in getTotalRankings and getWeekRankings.
     * The HTTP method and the map contents, not the path, separate these calls.
     */
    @GET("and_clt_au.html")
    v<String> getMyChangeValue(@QueryMap Map<String, String> map);
    @GET("appuser/mychangevalue")
    v<String> getValueChanged(@QueryMap Map<String, String> map);
    @GET("appuser/message.html")
    v<String> getMessage(@QueryMap Map<String, String> map);
    @GET("appuser/token")
    v<String> getRongIMToken(@QueryMap Map<String, String> map);
    @GET("smSelf/getOrder")
    v<String> getOrder(@QueryMap Map<String, String> map);
    @FormUrlEncoded
    @POST("smSelf/getValues")
    v<String> getValues(@FieldMap Map<String, String> map);
    @GET("appuser/pointlist")
    v<String> getUserPointlist(@QueryMap Map<String, String> map);
    @GET("dynamics/worddetail")
    v<String> getDynamicsWordDetail(@QueryMap Map<String, String> map);
    @GET("dynamics/wordlist")
    v<String> getDynamicsWordList(@QueryMap Map<String, String> map);
    @GET("appuser/getUser")
    v<String> getUserById(@QueryMap Map<String, String> map);
    /**
     * acceptReply, czReply, getMyReplys30 and getMyAsks share this path with the same annotation
     * and signature. The requests differ only by the map, so its entries are what choose the
     * server action.
     */
    @GET("and_clt_smAsk.html")
    v<String> acceptReply(@QueryMap Map<String, String> map);
    @GET("and_clt_smAsk.html")
    v<String> czReply(@QueryMap Map<String, String> map);
    @GET("and_clt_phis.html")
    v<String> getMyGoldNotes(@QueryMap Map<String, String> map);
    @GET("and_clt_smAsk.html")
    v<String> getMyReplys30(@QueryMap Map<String, String> map);
    @GET("and_clt_au.html")
    v<String> getLzzj(@QueryMap Map<String, String> map);
    @GET("and_clt_userDo.html")
    v<String> getMasterAppraise(@QueryMap Map<String, String> map);
    @GET("and_clt_phis.html")
    v<String> getPointHistorys(@QueryMap Map<String, String> map);
    /**
     * and_clt_books.html
     * 获取米谷好友列表 */
    @GET("and_clt_books.html")
    v<String> getMyFriendsFromNet(@QueryMap Map<String, String> map);
    /**
     * Same path and annotation as getMyFriendsFromNet above; only the entries in the map differ.
     */
    @GET("and_clt_books.html")
    v<String> getMyFs(@QueryMap Map<String, String> map);
    @GET("and_clt_smAsk.html")
    v<String> getMyAsks(@QueryMap Map<String, String> map);


    /**
     * Three POSTs to one path with identical signatures, plus getCashSumMonth by GET. The map
     * alone distinguishes them.
     */
    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    v<String> getBankType(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    v<String> getCashAccount(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("and_clt_cashorder.html")
    v<String> getCashRecords(@FieldMap Map<String, String> map);
    @GET("and_clt_cashorder.html")
    v<String> getCashSumMonth(@QueryMap Map<String, String> map);


    @GET("askquestion/banner.html")
    v<String> getCheckDepositAd(@QueryMap Map<String, String> map);
    @GET("newselftest/freetest_str")
    v<String> getFreeTestContent(@QueryMap Map<String, String> map);
    @GET("newselftest/freetest_list")
    v<String> getFreeTestList(@QueryMap Map<String, String> map);

    @GET("newselftest/mypaytest")
    v<String> getPayTestHistory(@QueryMap Map<String, String> map);

    @GET("newselftest/getsmpay")
    v<String> getPayTestInputData(@QueryMap Map<String, String> map);

    @FormUrlEncoded
    @POST("newselftest/getmytestvalue")
    v<String> getPayTestDetail(@FieldMap Map<String, String> map);

    @GET("newselftest/moreselftest")
    v<String> getMorePayTest(@QueryMap Map<String, String> map);


    @GET("newselftest/freetest")
    v<String> getMainFreeTest(@QueryMap Map<String, String> map);

    @GET("newselftest/mfcs")
    v<String> getMainFreeTestList(@QueryMap Map<String, String> map);

    @GET("askquestion/queslist")
    v<String> getMainInfoList(@QueryMap Map<String, String> map);

    @GET("askquestion/arenalist")
    v<String> getMainRingList(@QueryMap Map<String, String> map);


    /**
     * The only method here not returning String. It needs a registered converter that can build
     * List<SmSelfTestingValuesJson>, while every other method leaves parsing to the caller.
     */
    @GET("and_clt_testing.html")
    v<List<SmSelfTestingValuesJson>> getSmSelfTestingValuesJson(@QueryMap Map<String, String> map);

    @GET("dynamics/list")
    v<String> getSocialPageList(@QueryMap Map<String, String> map);

    @GET("dynamics/main")
    v<String> getSocialMainList(@QueryMap Map<String, String> map);

    @GET("dynamics/getbyid")
    v<String> getSocialDetail(@QueryMap Map<String, String> map);

    //分享界面
    @GET("share/getcontent.html")
    v<String> getShareContent(@QueryMap Map<String, String> map);
    @GET("share/paytestshare")
    v<String> getPaytestShare(@QueryMap Map<String, String> map);
    @GET("askquestion/looklog")
    v<String> getFootList(@QueryMap Map<String, String> map);

    @GET("appuser/checksm")
    v<String> checkSm(@QueryMap Map<String, String> map);

    @GET("askquestion/tarotindex.html")
    v<String> getStarsignTarotDetailAndReplys(@QueryMap Map<String, String> map);
    @GET("askquestion/tarotreplys.html")
    v<String> getStarsignTarotReplys(@QueryMap Map<String, String> map);
    @GET("masterques/ischat")
    v<String> checkChatOrOrder(@QueryMap Map<String, String> map);

    @GET("appuser/isperfecgold.html")
    v<String> checkInfoIsFilled(@QueryMap Map<String, String> map);

    @GET("masterques/needchat")
    v<String> checkNeedInitRongIM(@QueryMap Map<String, String> map);

    /**
     * appusersignin/signIn.html
     * 签到
     */
    @GET("appusersignin/signIn.html")
    v<String>checkin(@QueryMap Map<String, String> map);
    /**
     * iapppay/addvipgold
     * 米谷会员领取金币*/
    @GET("iapppay/addvipgold")
    v<String>addGoldMiguVip(@QueryMap Map<String, String> map);

    @GET("and_clt_au.html")
    v<String> savePushBindInfo(@QueryMap Map<String, String> map);

    /**
     * and_clt_au.html
     * 获取总榜 */
    @FormUrlEncoded
    @POST("and_clt_au.html")
    v<String> getTotalRankings(@FieldMap Map<String, String> map);

    /**
     * and_clt_au.html
     * 获取周榜 */
    @FormUrlEncoded
    @POST("and_clt_au.html")
    v<String> getWeekRankings(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("askquestion/viplist.html")
    v<String> getQuestion(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("askquestion/mainlist.html")
    v<String> getQuestionAndAd(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("askquestion/allsearch.html")
    v<String> publicSearch(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("askquestion/reward618.html")
    v<String> reward_list(@FieldMap Map<String, String> map);

    /**
     * 支付宝充值
     */
    @FormUrlEncoded
    @POST("iapppay/addgold")
    v<String>baibao_chongzhi(@FieldMap Map<String, String> map);

    /**
     * 检查更新
     */
    @GET("android_client_update.html")
    v<String> isUpgradeApps(@QueryMap Map<String, String> map);
}
