package com.galbedex.base.net.retrofit.impl;

import com.galbedex.base.dao.entity.Account;
import com.galbedex.base.dao.entity.AnswerJson;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.SmAskReplyJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.dao.entity.WxPayEntity;
import com.galbedex.base.net.retrofit.callback.ResultListUICallback;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;

import java.util.List;

/**
 * Each method starts one request and returns nothing; the outcome reaches the caller only through
 * the subscriber or callback passed last. The path named in each method's doc is the endpoint it
 * posts to.
 */
public interface PostModelImpl {
    /**
     * newselftest/madefortune
     * 生成模拟人生
     */
    void madefortune(int testtype, String name, int period, int sex, int year, int month, int day, String wear, int testid,
                     SimpleSubscriber<ReturnJson> subscriber);

    /**
     * dynamics/like
     * 施主社区点赞
     *
     * @param useId    施主的ID
     * @param aboutId  点赞的主社区的ID
     * @param type     点赞的类型
     * @param callback
     */
    void likeSocial(int useId, int aboutId, int type, ResultUICallback<ReturnJson> callback);

    /**
     * dynamics/reply
     * 给施主社区主动留言
     *
     * @param uid       给谁留言
     * @param crouid    主动留言的人
     * @param word_id   留言的点
     * @param resplyid  如果回复某人的留言就为某人的ID，如果是主动留言就为0
     * @param subscriber
     */
    void addSocialReply(Integer uid, Integer crouid, Integer word_id, String content, Integer resplyid, ResultUICallback<ReturnJson> subscriber);

    /**
     * dynamics/adddynamics
     * 添加施主社区
     *
     * @param pos        地点
     * @param content    内容
     * @param pictureUrl 图片
     * @param userId     施主的ID
     */
    void addSocialAsk(int userId, String pos, String content, String pictureUrl, long time, String source, ResultUICallback<ReturnJson> callback);

    /**
     * askquestion/commitanswer
     * 提交答案
     *
     * @param useId       用户ID
     * @param replyUserId 回复的ID
     * @param answerList  答案列表
     */
    void sendRingAnswer(int useId, Integer replyUserId, List<AnswerJson> answerList, ResultUICallback<ReturnJson> subscriber);

    /**
     * and_clt_smAsk.html
     * 提问
     *
     * @param typeId
     * @param ask
     * @param images       图三张，中间用竖线分开
     * @param showAuto     是否公开
     * @param type         0 表示tts问答 1：语音问答
     * @param sex
     * @param template_id  匿名模版需要选
     * @param info_user    飞城月需要填写的个人信息问答提问为info
     * @param recordTime   语音有时长
     * @param source       来源
     * @param subscriber
     */
    void addAsk(String typeId, Integer age, String ask, String images, String showAuto, String type, Integer sex, String template_id, String info_user, String recordTime, Integer userId, String source, int askType, int gold, String extra, int flag, SimpleSubscriber<String> subscriber);

    /**
     * askquestion/selftest_s5.html
     * 测试s5
     */
    void selfTestingForFiveData(int testid, int userId, SimpleSubscriber<List<SmAskQuestionJson>> subscriber);

    /**
     * and_clt_userDo.html
     * 添加大神评价
     * @param userId  评价人
     * @param content  评价内容
     * @param appraiseType  评价类型
     * @param score  评分
     * @param masterId
     * @param type   0: 答案；  1:语音
     * @param subscriber
     */
    void addMasterAppraise(int userId, String content, int appraiseType, int score, int masterId, int type, int ask, SimpleSubscriber<String> subscriber);

    /**
     * and_clt_userDo.html
     * 大神入住用户在线保存
     *
     * @param userSystem
     * @param subscriber
     */
    void postUserSaveToServer(UserSystem userSystem, SimpleSubscriber<ReturnJson> subscriber);

    /**
     * and_clt_books.html
     * 添加好友
     *
     * @param uid
     * @param fid
     * @param subscriber
     */
    void makeFriend(int uid, int fid, SimpleSubscriber<String> subscriber);

    /**
     * and_clt_books.html
     * 删除好友
     */
    void delFriend(int uid, int fid, SimpleSubscriber<String> subscriber);

    /**
     * PostService declares a method of the same name that posts to and_clt_au.html, the path its
     * register, qqRegister and dsUser methods also use.
     */
    void loginOne(String token, SimpleSubscriber<String> subscriber);

    /**
     * Several int parameters sit in a row, so swapping any two still compiles. Keep the order:
     * userId, type, replyUserID, shareId, then audioPath, timeLen, deep.
     */
    void postVoiceReply(int userId, int type, int replyUserID, int shareId, String audioPath, int timeLen, int deep, SimpleSubscriber<ReturnJson> subscriber);

    /**
     * newwxpay/wx
     * 微信生成订单
     * @param userId
     * @param product_id
     * @param product_type
     * @param pay_type
     * @param body
     * @param amount
     * @param subscriber
     */
    void getWeiXinPay(int userId, int product_id, int product_type, int pay_type, String body, int amount, SimpleSubscriber<WxPayEntity> subscriber);

    /**
     * askquestion/addpoint
     * 直播与分享添加积分
     * @param userId   用户ID
     * @param shareType     分享类型
     */
    void addPointAfterShare(int userId, int shareType, ResultUICallback<ReturnJson> callback);

    /**
     * askquestion/addaskcz.html
     * @param presentId     提问ID
     * @param user_Id   用户ID
     */
    void addaskcz(int presentId, int user_Id, ResultUICallback<String> callback);

    /**
     * masterques/upservice
     * 切换接单开关
     *
     * @param userId
     * @param status
     * @param subscriber
     */
    void upMasterService(int userId, String status, String service_status, SimpleSubscriber<ReturnJson> subscriber);

    /**
     * 获取签到信息
     * appusersignin/getSignInInfo.html
     *
     * @param userId
     * @param subscriber
     */
    void getSignInInfo(int userId, ResultUICallback<String> subscriber);

    /**
     * appuser/editconfigstatus
     * 开启或关闭个性化推送
     *
     *  @param userId
     * @param state      是否开启
     * @param configType 什么类型
     */
    void editConfigStatus(int userId, int configType, int state, SimpleSubscriber<ReturnJson> subscriber);

    /**
     * Takes the same userId and showId pair as delStarsignTarotFavorite below.
     */
    void addStarsignTarotFavorite(int userId, int showId, ResultUICallback<String> callback);

    void delStarsignTarotFavorite(int userId, int showId, ResultUICallback<String> callback);

    /**
     * pageindex selects one page. The result arrives as a list through ResultListUICallback, not
     * ResultUICallback.
     */
    void getMyFavorites(int userId, int pageindex, int typeid, ResultListUICallback<List<SmAskQuestionJson>> callback);

    //新注册接口
    void register(String openId, UserSystem user, SimpleSubscriber<String> subscriber);

    /**
     * Six String parameters follow mobile, five of them in a row, so a swap between them compiles
     * without complaint.
     */
    void applyForForecaster(Integer mobile, String name, String phonetype, String imgUrl, String userintroduction, String commenttags, String username, SimpleSubscriber<String> subscriber);

    void qqRegister(String openId, int first_flag, UserSystem user, SimpleSubscriber<String> subscriber);

    /**
     * Overloaded with the dsUser below. The static type of the second argument (Integer or
     * SmAskReplyJson) picks the version, so a bare null there is an ambiguous call that will not
     * compile.
     */
    void dsUser(UserSystem userSystem, Integer fid, int flag, SimpleSubscriber<String> subscriber);

    void dsUser(UserSystem userSystem, SmAskReplyJson smAskReplyJson, int msgid, SimpleSubscriber<String> subscriber);

    /**
     * typeId, fid and typeId2 are all Integer, so the compiler cannot catch them being passed in
     * the wrong order.
     */
    void addStarsignTarotReply(String content, Integer typeId, Integer fid, String images, Integer typeId2, Integer fromUuserId, SimpleSubscriber<ReturnJson> subscriber);

    /**
     * PostService's addCashOrder, addCashAccount, deleteCashAccount and updateCashAccount all post
     * to and_clt_cashorder.html, so only the fields sent tell the server which of these actions is
     * meant.
     */
    void addCashOrder(int userId, int amount, int account_id, int cashType, SimpleSubscriber<ReturnJson> subscriber);

    void addCashAccount(int userId, int accountType, int picId, String cardNum, String accountName, int bankType, String bankText, String bankAdd, SimpleSubscriber<String> subscriber);

    void deleteCashAccount(int userId, int account_id, SimpleSubscriber<String> subscriber);

    void updateCashAccount(int userId, int account_id, Account account, SimpleSubscriber<String> subscriber);

}
