package com.galbedex.base.net.retrofit.impl;

import com.galbedex.base.dao.entity.HomeQuesAndAdJson;
import com.galbedex.base.dao.entity.MainTestViewJson;
import com.galbedex.base.dao.entity.MasterEvaluation;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.SelfTestMainJson;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.SmAskReplyJson;
import com.galbedex.base.dao.entity.SmCartoon;
import com.galbedex.base.dao.entity.SmCartoonContent;
import com.galbedex.base.dao.entity.SmMessage;
import com.galbedex.base.dao.entity.SmPayTest;
import com.galbedex.base.dao.entity.SmPayTestResult;
import com.galbedex.base.dao.entity.SmPayTestUserValue;
import com.galbedex.base.dao.entity.SmScreenAdvert;
import com.galbedex.base.dao.entity.SmShare;
import com.galbedex.base.dao.entity.SmSocialDetailJson;
import com.galbedex.base.dao.entity.SmSocialTopicItemJson;
import com.galbedex.base.dao.entity.SmSocialTopicJson;
import com.galbedex.base.dao.entity.SmUserPointJson;
import com.galbedex.base.dao.entity.SmValue;
import com.galbedex.base.dao.entity.SocialJson;
import com.galbedex.base.dao.entity.SocialMainJson;
import com.galbedex.base.dao.entity.TotalRank;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.dao.json.bean.PointHistory;
import com.galbedex.base.dao.json.bean.SmSelfTestingValuesJson;
import com.galbedex.base.net.retrofit.callback.ResultListUICallback;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Every method returns void, so a result or an error reaches the caller only through the callback
 * passed as the last argument. Calls typed with SimpleSubscriber<String> hand back raw text, and
 * the caller does the parsing. Callbacks are of three kinds (SimpleSubscriber, ResultUICallback,
 * ResultListUICallback), and each implementation must deliver through the exact type in the
 * signature.
 */
public interface GetModeImpl {
    /**
     * 获取更多付费测试
     *
     * @param page
     * @param simpleSubscriber
     */
    public void getMorePayTest(int page,SimpleSubscriber<List<SmPayTest>> simpleSubscriber);


    /**
     *  * my_findatsk_new
     * @param uid//我的提问用户id
     * @param pageIndex //当前页
     * @param simpleSubscriber
     */
    public void getFootList(int uid,int pageIndex,ResultListUICallback<List<SmAskQuestionJson>> simpleSubscriber);

    /**
     * 用于社区评论
     * @param countId //动态Id
     * @param simpleSubscriber
     */
    public void getSocialDetail(int countId,ResultUICallback<SocialJson> simpleSubscriber);

    /**
     *  * 获取积分记录
     *
     * @param uid
     * @param pageIndex
     * @param simpleSubscriber
     */
    public void getUserPointlist(int uid, int pageIndex,@Nullable ResultListUICallback<List<SmUserPointJson>> simpleSubscriber);


    /**
     * 提问接口
     *
     * @param uid 用户id
     */
    public void getQuestion(int uid,int ver,int iscw,int color,int wx,int sx,int sm,SimpleSubscriber<List<SmAskQuestionJson>> simpleSubscriber);



    /**
     * 获取自助问卜主页相关信息
     * @param uid
     * @param simpleSubscriber
     */
    public void getSelfTestMainViewData(int uid,  SimpleSubscriber<SelfTestMainJson> simpleSubscriber);


    /**
     * 获取自助问卜列表
     * @param uid
     * @param p //第几页
     * @param test_id 自助问卜id 2 爱情专属 12 八字测算 11 紫薇梦缘 0全部
     * @param simpleSubscriber
     */
    public void getSelectionTest(int uid,int p,int test_id,@Nullable ResultUICallback<SelfTestMainJson> simpleSubscriber);

    /**
     * 获取星座塔罗
     * @param uid
     * @param id 星座id
     * @param simpleSubscriber
     */
    public void getStarsignTarotDetailAndReply(int uid,int id,SimpleSubscriber<SmAskQuestionJson> simpleSubscriber);

    /**
     * 详细聊天室
     * @param testId
     * @param simpleSubscriber
     */
    public void getStarsignTarotDetailAndReplys(Map<String, String> params,int uid,int testId,SimpleSubscriber<SmAskQuestionJson> simpleSubscriber);


    /**
     * 获取星座塔罗讨论信息
     * @param p
     * @param pageSize
     * @param askId
     * @param simpleSubscriber
     */
    public void getStarsignTarotReplys(int askId,int p,int pageSize,SimpleSubscriber<List<SmAskReplyJson>> simpleSubscriber);


    /**
     * 公共搜索
     * @param page
     * @param searchTip
     * @param searchFlag
     * @param iscw
     * @param simpleSubscriber
     */
    public void publicSearch(int uid,int page,int iscw,String searchTip,int searchFlag,SimpleSubscriber<String> simpleSubscriber);

    /**
     * 获取主页广告
     * @param simpleSubscriber
     */
    public void getLaunchADImage ( final SimpleSubscriber<SmScreenAdvert> simpleSubscriber);

    /**
     * 获取桌面供奉悬浮窗的数据
     */
    public void getFloatJson(SimpleSubscriber<com.galbedex.base.dao.entity.FloatJson> simpleSubscriber);

    /**
     *接受悬赏
     * @param uid : 用户ID
     * @param askId : 提问ID
     * @param simpleSubscriber
     */
    public void acceptReply(String uid,Integer askId,UserSystem m,SimpleSubscriber<String> simpleSubscriber);

    /**
     * 对方回复
     * @param m:回复内容 Json格式(type=1语音回复;type=2文字回复;)
     * @param simpleSubscriber
     */
    public void czReply(String uid,UserSystem m,SimpleSubscriber<String> simpleSubscriber);
    /**
     * 向大师提问
     * @param simpleSubscriber
     */
    public void getLzzj(UserSystem m,SimpleSubscriber<String> simpleSubscriber);

    /**
     * 大仙评价
     * @param askId //ID
     * @param p //第几页
     * @param pageSize //页大小
     * @param simpleSubscriber
     */
    public void getMasterAppraise(int askId,int p,int pageSize,SimpleSubscriber<List<MasterEvaluation>> simpleSubscriber);

    /**
     * 我的提问列表
     * @param uid //用户ID
     * @param p //第几页
     * @param ver //晶缘和晶友版本标志：1 -Jing好友版（用loprevenue）  ,2 - 晶缘版（用Loprevenue2）
     * @param simpleSubscriber
     */
    public void getMyAsks(int uid,int p,int ver,SimpleSubscriber<String> simpleSubscriber);

    /**
     *获取常量值
     * @param simpleSubscriber
     */
    public void getDefaultValues(SimpleSubscriber<String> simpleSubscriber);

    /**
     * 获取我的回复列表
     * @param uid //用户ID
     * @param p //第几页
     * @param type //0 普通提问 1悬赏提问
     * @param simpleSubscriber
     */
    public void getMyReplys30(int uid,int p,int type,SimpleSubscriber<String> simpleSubscriber);


    /**
     * 最新、热门、提现大排名
     * @param simpleSubscriber
     */
    public void getTotalRankings(SimpleSubscriber<List<TotalRank>> simpleSubscriber);
    /**
     * true 有免费问卜
     */
    public void getCheckDepositAd(int userId,SimpleSubscriber<String> simpleSubscriber);
   /**
     * 最新、热门、提现大排名
     * @param simpleSubscriber
     */
    public void getWeekRankings( SimpleSubscriber<List<TotalRank>> simpleSubscriber);

    /**
     * 提交悬赏问题
     * @param simpleSubscriber
     */
    public void getOrder(SimpleSubscriber<String>  simpleSubscriber);

    /**
     * clientId is boxed and uid is a String here, unlike the int uid used by most other calls. A
     * caller holding an int uid must convert it, and a null clientId compiles, so the
     * implementation decides what null means.
     */
    public void savePushBindInfo(Integer clientId,String uid, SimpleSubscriber<String> simpleSubscriber);


    /**
     * Sends a key id together with a string value, and the answer comes back as raw text for the
     * caller to parse.
     */
    public void getValues(int keyId,String val, SimpleSubscriber<String> simpleSubscriber);

    /**
     * Uses the same keyId as getValues but answers with a typed SmValue instead of raw text.
     */
    public void getValueChanged(int keyId, SimpleSubscriber<SmValue> simpleSubscriber);

    /**
     * Deprecated calls still compile but raise a warning. Because it stays in the interface, every
     * implementation must still provide it.
     */
    @Deprecated
    public void getMyChangeValue(UserSystem m, SimpleSubscriber<String> simpleSubscriber);

    /**
     * The friend list arrives as raw text, not as typed entities.
     */
    public void getMyFriendsFromNet(int uid, SimpleSubscriber<String> simpleSubscriber);

    /**签到
     * @param uid   用户id
     * @param simpleSubscriber
     */
    public void checkin(int uid,SimpleSubscriber<String> simpleSubscriber);


    /**
     * The version goes as a String here, while other calls that take ver use an int.
     */
    public void isUpgradeApps(String ver,SimpleSubscriber<String> simpleSubscriber);

    /**
     * Takes both a uid and a UserSystem. Both are passed separately, so the interface does not
     * require them to refer to the same user.
     */
    public void getMyFs(int iscw,int uid,UserSystem m,SimpleSubscriber<String> simpleSubscriber);

    /**
     * 获取用户信息
     * @param simpleSubscriber
     */
    public void getOtherUserById(int userId,int myId,SimpleSubscriber<UserSystem> simpleSubscriber);

    /**
     * Takes only the target id, unlike getOtherUserById, which also takes the caller's own id.
     */
    public void getUserById(int userId,SimpleSubscriber<UserSystem> simpleSubscriber);


    /**
     *
     * @param uid
     * @param pagesize
     * @param simpleSubscriber
     */
    public void getMyGoldNotes(int uid, int pagesize,SimpleSubscriber<String> simpleSubscriber);

    /**
     *
     * @param uid
     * @param pagesize
     * @param simpleSubscriber
     */
    public void reward_list(Integer uid, int pagesize,SimpleSubscriber<String> simpleSubscriber);

    /**
     *
     * @param uid
     * @param simpleSubscriber
     */
    public void baibao_chongzhi(int uid, int money,SimpleSubscriber<String> simpleSubscriber);
    /**
     * 获取提现日志
     * @param uid
     * @param simpleSubscriber
     */
    public void getCashRecords( int uid,SimpleSubscriber<String> simpleSubscriber);

    /**
     * 设置超级缘分
     * @param uid
     * @param cw
     * @param simpleSubscriber
     */
    public void addGoldMiguVip(int uid,int cw,ResultUICallback<String> simpleSubscriber);
    /**
     * These checks all answer with a ReturnJson wrapper, not a domain entity, so the caller reads
     * the outcome from that wrapper.
     */
    public void checkInfoIsFilled(int uid,SimpleSubscriber<ReturnJson> simpleSubscriber);
    public void getRongIMToken(int uid,SimpleSubscriber<ReturnJson> simpleSubscriber);
    /**
     * Unlike its neighbours, this check reports through a ResultUICallback rather than a
     * SimpleSubscriber, so a SimpleSubscriber cannot be passed here.
     */
    public void checkNeedInitRongIM(int uid,ResultUICallback<ReturnJson> simpleSubscriber);
    /**
     * Takes two user ids, uid then ouid. Both are plain ints, so swapping them still compiles.
     */
    public void checkChatOrOrder(int uid,int ouid,SimpleSubscriber<ReturnJson> simpleSubscriber);
    public void checkSm(int uid,SimpleSubscriber<ReturnJson> simpleSubscriber);

    /**
     * 获取最新文章
     * @param uid
     * @param simpleSubscriber
     */
    public void getMainInfoList(int uid,int page , SimpleSubscriber<List<SmAskQuestionJson>> simpleSubscriber);

    /**
     * 获取消息
     * @param uid
     * @param simpleSubscriber
     */
    public void getMessage(int uid,int page , SimpleSubscriber<List<SmMessage>> simpleSubscriber);

    /**
     * 获取漫画
     * @param uid
     * @param simpleSubscriber
     */
    public void getMainRelaxCartoon(int uid , SimpleSubscriber<List<SmCartoon>> simpleSubscriber) ;

    /**
     * 获取漫画的详情列表
     * @param comicId
     * @param simpleSubscriber
     */
    public void comicDetail(int comicId , SimpleSubscriber<List<SmCartoonContent>> simpleSubscriber) ;

    /**
     * 获得自助问卜内容列表
     * @param uid
     * @param sortTEST 正整數
     * @param simpleSubscriber
     */
    public void getPayTestHistory(int uid,int sortTEST ,SimpleSubscriber<List<SmPayTestUserValue>> simpleSubscriber) ;

    /**
     * Parameters go in a string map, so the compiler checks neither key names nor value types. The
     * result comes back as a ReturnJson.
     */
    public void getFreeTestContent(Map<String, String> params ,SimpleSubscriber<ReturnJson> simpleSubscriber) ;
    /**
     * Takes the same kind of untyped map as getFreeTestContent, but answers with an
     * SmPayTestResult rather than a ReturnJson.
     */
    public void getFreeTestList(Map<String, String> params ,SimpleSubscriber<SmPayTestResult> simpleSubscriber) ;

    /**
     * 获得自助问卜内容详情页列表
     * @param simpleSubscriber
     */
    public void getPayTestDetail(int id ,SimpleSubscriber<SmPayTestResult> simpleSubscriber) ;

    /**
     * 获取主页推荐问卜列表
     * @param uid
     * @param simpleSubscriber
     */
    public void getMainFreeTest(int uid,int tid ,SimpleSubscriber<MainTestViewJson> simpleSubscriber) ;
    /**
     * 获取主页推荐问卜列表
     * @param uid
     * @param simpleSubscriber
     */
    public void getMainFreeTestList(int uid,int p,int tid ,@Nullable ResultUICallback<MainTestViewJson> simpleSubscriber) ;
    /**
     * 获取主页推荐问卜列表
     * @param uid
     * @param simpleSubscriber
     */
    public void getMainRingList(int uid,int p ,@Nullable ResultListUICallback<List<SmAskQuestionJson>> simpleSubscriber) ;
    /**
     * 签到测算
     * @param simpleSubscriber
     */
    public void getPayTestInputData(int testId ,SimpleSubscriber<SmPayTest> simpleSubscriber) ;

    /**
     * 获取分享内容
     * @param uid
     * @param simpleSubscriber
     */
    public void getShareContent(int uid ,SimpleSubscriber<SmShare> simpleSubscriber) ;

    /**
     * 获取分享内容
     * @param simpleSubscriber
     */
    public void getPaytestShare(int testId ,SimpleSubscriber<SmShare> simpleSubscriber) ;

    /**
     * Answers with a typed list of PointHistory through a SimpleSubscriber, while getUserPointlist
     * delivers SmUserPointJson through a ResultListUICallback.
     */
    public void getPointHistorys(int uid,int p ,int t ,SimpleSubscriber<List<PointHistory>> simpleSubscriber) ;

    /**
     * 获取自测类測試的答案
     * @param test_Id
     * @param key
     */
    public void getSmSelfTestingValuesJson(UserSystem user, Integer test_Id, String key, SimpleSubscriber<List<SmSelfTestingValuesJson>> simpleSubscriber);
   /**
     * 问题 及 轮播图
     * @param uid
     * @param simpleSubscriber
     */
    public void getQuestionAndAd(Map<String, String> params,int uid, SimpleSubscriber<HomeQuesAndAdJson> simpleSubscriber);

    /**
     * 获取余额
     * @param uid
     * @param simpleSubscriber
     */
    public void getCashAccount(int uid, SimpleSubscriber<String> simpleSubscriber);

    /**
     * 获取total
     * @param uid
     * @param simpleSubscriber
     */
    public void getCashSumMonth(int uid, SimpleSubscriber<String> simpleSubscriber);

    /**
     * 各情感 類似各星系
     * @param simpleSubscriber
     */
    public void getBankType(int uid,SimpleSubscriber<String> simpleSubscriber);

    /**
     * 获取图文
     * @param simpleSubscriber
     */
    public void getDynamicsWordList(ResultListUICallback<List<SmSocialTopicItemJson>> simpleSubscriber);

    /**
     * 获取手写检测
     * @param page
     * @param simpleSubscriber
     */
    public void getDynamicsWordDetail(String keyId,int page,ResultUICallback<SmSocialTopicJson> simpleSubscriber);

    /**
     * 获取图文
     * @param keyId
     * @param simpleSubscriber
     */
    public void getDynamicsReplylist(int keyId,int countId,int pageSize,ResultListUICallback<SmSocialDetailJson> simpleSubscriber);

    /**
     * 获取随机社团
     * @param page
     * @param simpleSubscriber
     */
    public void getSocialMainList(int uid,int page,ResultUICallback<SocialMainJson> simpleSubscriber);

    /**
     * 获取社团普通列表
     * @param uid
     * @param pageIndex
     * @param simpleSubscriber
     */
    public void getSocialPageList(int uid, int pageIndex,ResultListUICallback<List<SocialJson>> simpleSubscriber);

}
