/*
 * Sends the app's requests for fortune data, account and cash-account changes, questions, replies,
 * friends, tips, payments, favourites and social posts to the server through Retrofit. Each method
 * starts from HttpHelper.buildCommonParams(), adds its own keys as strings, asks
 * RetrofitManager.createApi for PostService and calls the endpoint of the same name with the map.
 * Most then compose the Observable with RetrofitManager.rxTransformer, bound to the callback's
 * getBindLifeObject() and the result class the callback expects, and subscribe that callback. The
 * two list calls instead hand the Observable to SmDataProvider, and the reply call first filters
 * its text on a BackgroundTask. The class holds no fields, so no call depends on another having
 * run first.
 */
package com.galbedex.base.net.retrofit.impl;

import android.text.TextUtils;

import com.galbedex.base.SmApplication;
import com.galbedex.base.dao.entity.Account;
import com.galbedex.base.dao.entity.AnswerJson;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.SmAskReplyJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.dao.entity.WxPayEntity;
import com.galbedex.base.net.http.BackgroundTask;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.net.retrofit.RetrofitManager;
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider;
import com.galbedex.base.net.retrofit.callback.ResultListUICallback;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.net.retrofit.retrofitapi.PostService;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.comment.util.AppEnvUtil;

import java.util.List;
import java.util.Map;

/**
 * Declares no fields; every result or error reaches the caller only through the callback passed to
 * each method.
 */
public class PostModel implements PostModelImpl {

    /**
     * All nine values are always sent, with no doAction key. String.valueOf on addr and name turns
     * a null into the text "null" rather than dropping the key, and the reply is handed to the
     * subscriber as ReturnJson.
     */
    @Override
    public void madefortune(int uid,String name , int year, int month, int day, int hour, int minute, String addr,int sex,
                            final SimpleSubscriber<ReturnJson> subscriber) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("uid", String.valueOf(uid));
        paramMap.put("year", String.valueOf(year));
        paramMap.put("month", String.valueOf(month));
        paramMap.put("day", String.valueOf(day));
        paramMap.put("hour", String.valueOf(hour));
        paramMap.put("minute", String.valueOf(minute));
        paramMap.put("addr", String.valueOf(addr));
        paramMap.put("sex", String.valueOf(sex));
        paramMap.put("name", String.valueOf(name));

        // rxTransformer receives the subscriber's lifecycle object and the class the subscriber
        // expects, ReturnJson here. Most methods below repeat this same createApi, endpoint,
        // compose, subscribe chain with only the endpoint and class changed.
        RetrofitManager.createApi(PostService.class)
                .madefortune(paramMap)
                .compose(RetrofitManager.<ReturnJson>rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(subscriber);
    }

    /**
     * -1 acts as "not given" for line and trial: that key is left out. For example,
     * editConfigStatus(7, 1, -1, s) sends uid=7 and line=1 with no trial key, while 0 for either
     * value is still sent.
     */
    @Override
    public void editConfigStatus(int uid, int line, int trial,
                                 final SimpleSubscriber<ReturnJson> subscriber) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("uid", String.valueOf(uid));
        if(line!=-1){
            paramMap.put("line", String.valueOf(line));
        }
        if(trial!=-1){
            paramMap.put("trial", String.valueOf(trial));
        }
        RetrofitManager.createApi(PostService.class)
                .editConfigStatus(paramMap)
                .compose(RetrofitManager.<ReturnJson>rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(subscriber);
    }

    /**
     * muid and ordernum are already Strings, but String.valueOf still turns a null into the text
     * "null", so both keys are always present.
     */
    @Override
    public void upMasterService(int uid, String muid, String ordernum,
                                final SimpleSubscriber<ReturnJson> subscriber) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("uid", String.valueOf(uid));
        paramMap.put("muid", String.valueOf(muid));
        paramMap.put("ordernum", String.valueOf(ordernum));
        RetrofitManager.createApi(PostService.class)
                .upMasterService(paramMap)
                .compose(RetrofitManager.<ReturnJson>rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(subscriber);
    }

    /**
     * The whole UserSystem goes as one Gson JSON string under the key "userJosn", and perfectInfo
     * is also sent on its own, read from the same object. A null userSystem throws
     * NullPointerException at getPerfectInfo before any request is made.
     */
    @Override
    public void postUserSaveToServer(UserSystem userSystem, final SimpleSubscriber<ReturnJson> subscriber) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        String useJson = GsonSingleton.getInstance().toJson(userSystem);
        paramMap.put("doAction", "updateappuser");
        paramMap.put("perfectInfo", String.valueOf(userSystem.getPerfectInfo()));
        paramMap.put("userJosn", useJson);
        RetrofitManager.createApi(PostService.class)
                .postUserSaveToServer(paramMap)
                .compose(RetrofitManager.<ReturnJson>rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(subscriber);
    }

    /**
     * Sends the login name as dlname, the UserSystem as JSON and the device identifier from
     * AppEnvUtil. Concatenating "" turns that identifier into its string form, or "null" if it is
     * null. The reply reaches the subscriber as a plain String.
     */
    @Override
    public void register(String userName, UserSystem userSystem, final SimpleSubscriber<String> subscriber) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        String useJson = GsonSingleton.getInstance().toJson(userSystem);
        paramMap.put("doAction", "register_user_dl");
        paramMap.put("dlname", userName);
        paramMap.put("userSystem", useJson);
        paramMap.put("uniqueIdentifier", AppEnvUtil.getUniqueIdentifier(SmApplication.getInstance()) + "");
        RetrofitManager.createApi(PostService.class)
                .register(paramMap)
                .compose(RetrofitManager.<String>rxTransformer(subscriber.getBindLifeObject(), String.class))
                .subscribe(subscriber);
    }

    /**
     * Builds the same map as register plus qqlogin, but calls PostService.qqRegister. A change to
     * the registration keys has to be made in both methods.
     */
    @Override
    public void qqRegister(String userName, int qqlogin, UserSystem userSystem, final SimpleSubscriber<String> subscriber) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        String useJson = GsonSingleton.getInstance().toJson(userSystem);
        paramMap.put("doAction", "register_user_dl");
        paramMap.put("dlname", userName);
        paramMap.put("userSystem", useJson);
        paramMap.put("uniqueIdentifier", AppEnvUtil.getUniqueIdentifier(SmApplication.getInstance()) + "");
        paramMap.put("qqlogin", qqlogin + "");
        RetrofitManager.createApi(PostService.class)
                .qqRegister(paramMap)
                .compose(RetrofitManager.<String>rxTransformer(subscriber.getBindLifeObject(), String.class))
                .subscribe(subscriber);
    }

    /**
     * uid is an Integer, so a null one is sent as "null". The String values go in unchanged, with
     * qq under "QQ" and iDCard under "IDCard".
     */
    @Override
    public void applyForForecaster(Integer uid,
                                   String masterName,
                                   String masterTel,
                                   String qq,
                                   String iDCard,
                                   String masterAddress,
                                   String masterDescription,
                                   final SimpleSubscriber<String> subscriber) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("doAction", "saveCheckMaster");
        paramMap.put("uid", String.valueOf(uid));
        paramMap.put("masterName", masterName);
        paramMap.put("masterTel", masterTel);
        paramMap.put("QQ", qq);
        paramMap.put("IDCard", iDCard);
        paramMap.put("masterAddress", masterAddress);
        paramMap.put("masterDescription", masterDescription);
        RetrofitManager.createApi(PostService.class)
                .applyForForecaster(paramMap)
                .compose(RetrofitManager.<String>rxTransformer(subscriber.getBindLifeObject(), String.class))
                .subscribe(subscriber);
    }

    /**
     * The arguments arrive as (appuserId, userId), but each one goes under its own key, so the
     * order of the put calls does not matter.
     */
    @Override
    public void delFriend(int appuserId, int userId, final SimpleSubscriber<String> subscriber) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("doAction", "delFriend");
        paramMap.put("userId", String.valueOf(userId));
        paramMap.put("appuserId", String.valueOf(appuserId));
        RetrofitManager.createApi(PostService.class)
                .delFriend(paramMap)
                .compose(RetrofitManager.<String>rxTransformer(subscriber.getBindLifeObject(), String.class))
                .subscribe(subscriber);
    }

    /**
     * Sends the two user ids under uid and aid with the doAction makeFriend, and returns the reply
     * as a String.
     */
    @Override
    public void makeFriend(int uid, int aid, final SimpleSubscriber<String> subscriber) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("doAction", "makeFriend");
        paramMap.put("uid", String.valueOf(uid));
        paramMap.put("aid", String.valueOf(aid));
        RetrofitManager.createApi(PostService.class)
                .makeFriend(paramMap)
                .compose(RetrofitManager.<String>rxTransformer(subscriber.getBindLifeObject(), String.class))
                .subscribe(subscriber);
    }

    /**
     * All seven values are always sent. ma_content passes through String.valueOf, so a null text
     * arrives as "null" instead of being omitted.
     */
    @Override
    public void addMasterAppraise(int ma_level, String ma_content, int smAskQuestionId, int master_UserId, int reply_id, int reply_userId, int isDefault, final SimpleSubscriber<String> subscriber) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("doAction", "addMasterAppraise");
        paramMap.put("ma_level", String.valueOf(ma_level));
        paramMap.put("ma_content", String.valueOf(ma_content));
        paramMap.put("smAskQuestionId", String.valueOf(smAskQuestionId));
        paramMap.put("master_UserId", String.valueOf(master_UserId));
        paramMap.put("reply_id", String.valueOf(reply_id));
        paramMap.put("reply_userId", String.valueOf(reply_userId));
        paramMap.put("isDefault", String.valueOf(isDefault));
        RetrofitManager.createApi(PostService.class)
                .addMasterAppraise(paramMap)
                .compose(RetrofitManager.<String>rxTransformer(subscriber.getBindLifeObject(), String.class))
                .subscribe(subscriber);
    }

    /**
     * The parameter names map to lowercase server keys: accountTypeId to accounttypeId, bankTypeId
     * to banktypeId, and isDefault to "isdefaul". updateCashAccount posts the same keys, so
     * renaming one here means renaming it there too.
     */
    @Override
    public void addCashAccount(int appuserId, int accountTypeId, int bankTypeId, String bankNumber, String name, int isDefault, String phoneNumber, String remarks,
                               final SimpleSubscriber<String> subscriber) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("doAction", "addCashAccount");
        paramMap.put("appuserId", String.valueOf(appuserId));
        paramMap.put("accounttypeId", String.valueOf(accountTypeId));
        paramMap.put("banktypeId", String.valueOf(bankTypeId));
        paramMap.put("banknumber", String.valueOf(bankNumber));
        paramMap.put("name", String.valueOf(name));
        paramMap.put("isdefaul", String.valueOf(isDefault));
        paramMap.put("phonenumber", String.valueOf(phoneNumber));
        paramMap.put("remarks", String.valueOf(remarks));
        RetrofitManager.createApi(PostService.class)
                .addCashAccount(paramMap)
                .compose(RetrofitManager.<String>rxTransformer(subscriber.getBindLifeObject(), String.class))
                .subscribe(subscriber);
    }

    /**
     * The uid parameter goes out under the key appuserId, not uid, and the reply is parsed as
     * ReturnJson rather than String.
     */
    @Override
    public void addCashOrder(int uid, int cashAccountId, int consumeGold, int type, final SimpleSubscriber<ReturnJson> subscriber) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("doAction", "insertCashOrder");
        paramMap.put("appuserId", String.valueOf(uid));
        paramMap.put("cashaccountId", String.valueOf(cashAccountId));
        paramMap.put("consumegold", String.valueOf(consumeGold));
        paramMap.put("type", String.valueOf(type));
        RetrofitManager.createApi(PostService.class)
                .addCashOrder(paramMap)
                .compose(RetrofitManager.<ReturnJson>rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(subscriber);
    }

    /**
     * Every field except the bank type is read from account; bankTypeId comes from the parameter
     * instead. The map has the same keys as addCashAccount plus cashaccountId. A null account
     * throws NullPointerException before the request is built.
     */
    @Override
    public void updateCashAccount(int appuserId, int bankTypeId, Account account, final SimpleSubscriber<String> subscriber) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("doAction", "updateCashAccount");
        paramMap.put("appuserId", String.valueOf(appuserId));
        paramMap.put("cashaccountId", String.valueOf(account.getCashaccountId()));
        paramMap.put("accounttypeId", String.valueOf(account.getAccountType()));
        paramMap.put("banktypeId", String.valueOf(bankTypeId));
        paramMap.put("banknumber", String.valueOf(account.getBanknumber()));
        paramMap.put("name", String.valueOf(account.getName()));
        paramMap.put("isdefaul", String.valueOf(account.getIsdefault()));
        paramMap.put("phonenumber", String.valueOf(account.getPhonenumber()));
        paramMap.put("remarks", String.valueOf(account.getRemarks()));
        RetrofitManager.createApi(PostService.class)
                .updateCashAccount(paramMap)
                .compose(RetrofitManager.<String>rxTransformer(subscriber.getBindLifeObject(), String.class))
                .subscribe(subscriber);
    }

    /**
     * Needs only the owner id and the cash account id, sent as appuserId and cashaccountId.
     */
    @Override
    public void deleteCashAccount(int appuserId, int cashAccountId, final SimpleSubscriber<String> subscriber) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("doAction", "deleteCashAccount");
        paramMap.put("appuserId", String.valueOf(appuserId));
        paramMap.put("cashaccountId", String.valueOf(cashAccountId));
        RetrofitManager.createApi(PostService.class)
                .deleteCashAccount(paramMap)
                .compose(RetrofitManager.<String>rxTransformer(subscriber.getBindLifeObject(), String.class))
                .subscribe(subscriber);
    }

    /**
     * Uses two rules for optional values: some keys are dropped only when null, others also when
     * empty. askType, isFree, questionKindId and isHide are always sent, along with a fixed kind
     * of 1.
     */
    @Override
    public void addAsk(
            String queDes,
            Integer appuserId,
            String askUserName,
            String askUserRq,
            String askUserSex,
            String photoUrl,
            Integer payPoint,
            String typeName,
            String photoUrls,
            String joinUsers,
            Integer askType,
            String city,
            int isFree,
            int questionKindId,
            String testUserId,
            int isHide,
            final SimpleSubscriber<String> subscriber) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("doAction", "add_editAsk");
        // queDes, appuserId, typeName, photoUrls, photoUrl and payPoint are checked only for null,
        // so an empty string is still sent. For example, queDes "" goes out as an empty value,
        // while askUserName "" is left out by the TextUtils.isEmpty checks below.
        if (queDes != null) {
            paramMap.put("queDes", queDes);
        }
        if (appuserId != null) {
            paramMap.put("appuserId", String.valueOf(appuserId));
        }
        if (typeName != null) {
            paramMap.put("typeName", String.valueOf(typeName));
        }
        if (photoUrls != null) {
            paramMap.put("photoUrls", photoUrls);
        }
        // kind is always "1" for requests from this method, whatever the other arguments are.
        paramMap.put("kind", String.valueOf(1));
        if (photoUrl != null) {
            paramMap.put("photoUrl", photoUrl);
        }
        if (payPoint != null) {
            paramMap.put("payPoint", String.valueOf(payPoint));
        }
        if (!TextUtils.isEmpty(askUserName)) {
            paramMap.put("askUserName", askUserName);
        }
        if (!TextUtils.isEmpty(askUserRq)) {
            paramMap.put("askUserRq", askUserRq);
        }
        if (!TextUtils.isEmpty(askUserSex)) {
            paramMap.put("askUserSex", askUserSex);
        }
        if (!TextUtils.isEmpty(joinUsers)) {
            paramMap.put("joinUsers", joinUsers);
        }
        // askType has no null check, unlike the other Integer arguments, so a null askType is sent
        // as the text "null".
        paramMap.put("askType", String.valueOf(askType));
        if (!TextUtils.isEmpty(city)) {
            paramMap.put("city", city);
        }
        // The key names change case here: testUserId is sent as testuserid, and the next lines use
        // questionkindid and ishide.
        if (!TextUtils.isEmpty(testUserId)) {
            paramMap.put("testuserid", testUserId);
        }
        paramMap.put("isFree", String.valueOf(isFree));
        paramMap.put("questionkindid", String.valueOf(questionKindId));
        paramMap.put("ishide", String.valueOf(isHide));

        RetrofitManager.createApi(PostService.class)
                .addAsk(paramMap)
                .compose(RetrofitManager.<String>rxTransformer(subscriber.getBindLifeObject(), String.class))
                .subscribe(subscriber);
    }

    /**
     * Sends the single login value under the key "ldf62sing" with the doAction loginOne, and
     * returns the reply as a String.
     */
    @Override
    public void loginOne(String loginValue, final SimpleSubscriber<String> subscriber) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("doAction", "loginOne");
        paramMap.put("ldf62sing", loginValue);
        RetrofitManager.createApi(PostService.class)
                .loginOne(paramMap)
                .compose(RetrofitManager.<String>rxTransformer(subscriber.getBindLifeObject(), String.class))
                .subscribe(subscriber);
    }

    /**
     * Works in two steps: the fixed keys go into the map now, and replyDes and the request wait
     * until the emoji filter has produced its result. There is no doAction key, and imgUrl is
     * added only when it is non-empty.
     */
    @Override
    public void addStarsignTarotReply(final String content, Integer appuserId, Integer parentsId,
                                      String imgUrl, Integer smAskQuestionId, Integer toAppUser, final SimpleSubscriber<ReturnJson> httpCallback) {
        // Declared final because the anonymous BackgroundTask captures it and adds replyDes to it
        // later in onNext.
        final Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("appuserId", String.valueOf(appuserId));
        paramMap.put("parentsId", String.valueOf(parentsId));
        paramMap.put("smAskQuestionId", String.valueOf(smAskQuestionId));
        paramMap.put("toappuser", String.valueOf(toAppUser));
        if (!TextUtils.isEmpty(imgUrl)) {
            paramMap.put("imgUrl", String.valueOf(imgUrl));
        }
        // The task is bound to the same lifecycle object as the HTTP chain it starts in onNext.
        BackgroundTask<String> backgroundTask = new BackgroundTask<String>(httpCallback.getBindLifeObject()) {
            //先过滤emoji
            @Override
            public String doSomethingBackground() {
                // The filtering is given to BackgroundTask as doSomethingBackground, and its
                // return value is delivered to onNext below.
                return StringUtils.emojiFilter(content);
            }

            @Override
            public void onNext(String result) {
                // If the filter leaves an empty or null string, no request is made. The callback's
                // onError gets a ReturnJsonCodeException directly, so the caller sees it on the
                // same error path as a server failure.
                if (TextUtils.isEmpty(result)) {
                    httpCallback.onError(new ReturnJsonCodeException("不支持emoji回复"));
                } else {
                    // replyDes is set only from the filtered text, never from the raw content, and
                    // only after the filtering step has returned.
                    paramMap.put("replyDes", result);
                    RetrofitManager.createApi(PostService.class)
                            .addStarsignTarotReply(paramMap)
                            .compose(RetrofitManager.<ReturnJson>rxTransformer(httpCallback.getBindLifeObject(), ReturnJson.class))
                            .subscribe(httpCallback);
                }
            }
        };
        // Nothing is sent before execute; this method returns without waiting for the filter or
        // the request.
        backgroundTask.execute();
    }

    /**
     * The recipient (tiudu) is the reply's author, and qid and rid come from the same reply.
     * fiudu, the sender's userId, is added only when userSystem is non-null, so a null user sends
     * the request without it.
     */
    @Override
    public void dsUser(UserSystem userSystem, SmAskReplyJson smAskReplyModel, int point, final SimpleSubscriber<String> subscriber) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("doAction", "dsYhBy30");
        paramMap.put("tiudu", String.valueOf(smAskReplyModel.getAppuserId()));
        paramMap.put("point", point + "");
        paramMap.put("qid", String.valueOf(smAskReplyModel.getSmAskQuestionId()));
        paramMap.put("rid", String.valueOf(smAskReplyModel.getSmAskReplyId()));
        if (userSystem != null) {
            paramMap.put("fiudu", String.valueOf(userSystem.getUserId()));
        }
        RetrofitManager.createApi(PostService.class)
                .dsUser(paramMap)
                .compose(RetrofitManager.<String>rxTransformer(subscriber.getBindLifeObject(), String.class))
                .subscribe(subscriber);
    }

    /**
     * Unlike the overload above, this one takes the recipient id directly and sends no qid or rid.
     * A null receiveId is sent as "null".
     */
    @Override
    public void dsUser(UserSystem userSystem, Integer receiveId,int point, final SimpleSubscriber<String> subscriber) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("doAction", "dsYhBy30");
        paramMap.put("tiudu", String.valueOf(receiveId));
        paramMap.put("point", point + "");
        if (userSystem != null) {
            paramMap.put("fiudu", String.valueOf(userSystem.getUserId()));
        }
        RetrofitManager.createApi(PostService.class)
                .dsUser(paramMap)
                .compose(RetrofitManager.<String>rxTransformer(subscriber.getBindLifeObject(), String.class))
                .subscribe(subscriber);
    }

    /**
     * Only parentid is optional: -1 leaves it out, while any other value, including 0, is sent.
     * data goes in unchanged.
     */
    @Override
    public void postVoiceReply(int uid, int type, int toUid, int length, String data,
                               int qid, int parentid, final SimpleSubscriber<ReturnJson> subscriber) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("uid", String.valueOf(uid));
        paramMap.put("length", String.valueOf(length));
        paramMap.put("data", data);
        paramMap.put("qid", String.valueOf(qid));
        paramMap.put("type", String.valueOf(type));
        paramMap.put("touid", String.valueOf(toUid));
        if (parentid != -1) {
            paramMap.put("parentid", String.valueOf(parentid));
        }
        RetrofitManager.createApi(PostService.class)
                .postVoiceReply(paramMap)
                .compose(RetrofitManager.<ReturnJson>rxTransformer(subscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(subscriber);
    }

    /**
     * The reply is parsed as WxPayEntity. buqianDate is sent only when non-empty and paytestid
     * only when non-zero. For example, paytestid 0 and buqianDate null leave just appuserId,
     * money, gold and freegold on top of the common parameters.
     */
    @Override
    public void getWeiXinPay(int appuserId, int money, int gold, int freegold, String buqianDate, int paytestid,
                             final SimpleSubscriber<WxPayEntity> subscriber) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("doAction", "getWeiXinPay");
        paramMap.put("appuserId", String.valueOf(appuserId));
        paramMap.put("money", String.valueOf(money));
        paramMap.put("gold", String.valueOf(gold));
        paramMap.put("freegold", String.valueOf(freegold));
        if (!TextUtils.isEmpty(buqianDate)) {
            paramMap.put("buqiandate", String.valueOf(buqianDate));
        }
        if(paytestid!=0){
            paramMap.put("paytestid", String.valueOf(paytestid));
        }
        RetrofitManager.createApi(PostService.class)
                .getWeiXinPay(paramMap)
                .compose(RetrofitManager.<WxPayEntity>rxTransformer(subscriber.getBindLifeObject(), WxPayEntity.class))
                .subscribe(subscriber);
    }

    /**
     * No rxTransformer is applied and nothing is subscribed here. The Observable from PostService,
     * the page and the subscriber all go to the SmDataProvider singleton. No doAction key is set.
     */
    @Override
    public void selfTestingForFiveData(int appuserId, int page, final SimpleSubscriber<List<SmAskQuestionJson>> subscriber) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("appuserId", String.valueOf(appuserId));
        paramMap.put("page", String.valueOf(page));
        SmDataProvider.getInstance().selfTestingForFiveData(RetrofitManager.createApi(PostService.class)
                .selfTestingForFiveData(paramMap), page, subscriber);
    }

    /**
     * content is always sent, but vlength only goes with a non-empty vurl. For example, vurl ""
     * with vlength 12 sends neither key, and photos and tag are dropped the same way when empty.
     */
    @Override
    public void addSocialAsk(int uid, String content, String photos, String vurl, long vlength, String tag, ResultUICallback<ReturnJson> callback) {
        Map paramMap = HttpHelper.buildCommonParams();
        paramMap.put("uid", uid + "");
        paramMap.put("content", content);
        if (!TextUtils.isEmpty(photos)) {
            paramMap.put("photos", photos);
        }
        if (!TextUtils.isEmpty(vurl)) {
            paramMap.put("vurl", vurl);
            paramMap.put("vlength", vlength + "");
        }
        if (!TextUtils.isEmpty(tag)) {
            paramMap.put("tag", tag);
        }
        RetrofitManager.createApi(PostService.class)
                .addSocialAsk(paramMap)
                .compose(RetrofitManager.<ReturnJson>rxTransformer(callback.getBindLifeObject(), ReturnJson.class))
                .subscribe(callback);
    }

    /**
     * fid, tid and did are joined with "", so a null one becomes "null". The parentId null check
     * runs before the != 0 comparison unboxes it, so a null parentId is simply skipped, as is 0.
     */
    @Override
    public void addSocialReply(Integer fid, Integer tid, Integer did, String content, Integer parentId,
                               ResultUICallback<ReturnJson> callback) {
        Map paramMap = HttpHelper.buildCommonParams();
        paramMap.put("fid", fid + "");
        paramMap.put("tid", tid + "");
        paramMap.put("did", did + "");
        paramMap.put("content", content);
        if (parentId != null && parentId != 0) {
            paramMap.put("parentid", parentId + "");
        }
        RetrofitManager.createApi(PostService.class)
                .addSocialReply(paramMap)
                .compose(RetrofitManager.<ReturnJson>rxTransformer(callback.getBindLifeObject(), ReturnJson.class))
                .subscribe(callback);
    }

    /**
     * uid 0 leaves the uid key out, while mid is always sent, as "null" if it is null. The whole
     * answer list is sent as one Gson JSON string under "answer".
     */
    @Override
    public void sendRingAnswer(int uid, Integer mid, List<AnswerJson> list,  ResultUICallback<ReturnJson> callback) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        if (uid!=0){
            paramMap.put("uid", uid + "");
        }
        paramMap.put("mid", mid + "");
        paramMap.put("answer", GsonSingleton.getInstance().toJson(list));
        RetrofitManager.createApi(PostService.class)
                .sendRingAnswer(paramMap)
                .compose(RetrofitManager.<ReturnJson>rxTransformer(callback.getBindLifeObject(), ReturnJson.class))
                .subscribe(callback);
    }

    /**
     * appuserId goes out under the key uid, with the question id as qid, and the reply is parsed
     * as ReturnJson.
     */
    @Override
    public void addPointAfterShare(int appuserId, int qid, ResultUICallback<ReturnJson> callback) {
        Map map = HttpHelper.buildCommonParams();
        map.put("uid", appuserId + "");
        map.put("qid", qid + "");
        RetrofitManager.createApi(PostService.class)
                .addPointAfterShare(map)
                .compose(RetrofitManager.<ReturnJson>rxTransformer(callback.getBindLifeObject(), ReturnJson.class))
                .subscribe(callback);
    }

    /**
     * Sends the user id and question id as appuserId and smAskQuestionId, and returns the reply as
     * a String.
     */
    @Override
    public void addStarsignTarotFavorite(int appuserId, int smAskQuestionId, ResultUICallback<String> resultUICallback) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("appuserId", appuserId + "");
        paramMap.put("smAskQuestionId", smAskQuestionId + "");
        RetrofitManager.createApi(PostService.class)
                .addStarsignTarotFavorite(paramMap)
                .compose(RetrofitManager.<String>rxTransformer(resultUICallback.getBindLifeObject(), String.class))
                .subscribe(resultUICallback);
    }

    /**
     * The single question id is sent under the key qIds, next to appuserId.
     */
    @Override
    public void delStarsignTarotFavorite(int appuserId, int qIds, ResultUICallback<String> resultUICallback) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("appuserId", appuserId + "");
        paramMap.put("qIds", qIds + "");
        RetrofitManager.createApi(PostService.class)
                .delStarsignTarotFavorite(paramMap)
                .compose(RetrofitManager.<String>rxTransformer(resultUICallback.getBindLifeObject(), String.class))
                .subscribe(resultUICallback);
    }

    /**
     * Sends the same two keys as addStarsignTarotFavorite, but to the addaskcz endpoint.
     */
    @Override
    public void addaskcz(int uerID, int qId, ResultUICallback<String> resultUICallback) {
        Map<String, String> paramMap = HttpHelper.buildCommonParams();
        paramMap.put("appuserId", uerID + "");
        paramMap.put("smAskQuestionId", qId + "");
        RetrofitManager.createApi(PostService.class)
                .addaskcz(paramMap)
                .compose(RetrofitManager.<String>rxTransformer(resultUICallback.getBindLifeObject(), String.class))
                .subscribe(resultUICallback);

    }

    /**
     * did and parentId are sent only when they are 0 or more, so -1, or any negative value, leaves
     * that key out. For example, did=5 with parentId=-1 sends did and uid only.
     */
    @Override
    public void likeSocial(int did, int uid, int parentId, ResultUICallback<ReturnJson> callback) {
        Map map = HttpHelper.buildCommonParams();
        if (did>-1){
            map.put("did",did+"");
        }
        if (parentId>-1){
            map.put("parentid",parentId+"");
        }
        map.put("uid",uid+"");
        RetrofitManager.createApi(PostService.class)
                .likeSocial(map)
                .compose(RetrofitManager.<ReturnJson>rxTransformer(callback.getBindLifeObject(), ReturnJson.class))
                .subscribe(callback);
    }

    /**
     * This is the only method here that uses the rxTransformer overload without a result-class
     * argument.
     */
    @Override
    public void getSignInInfo(int appuserId, ResultUICallback<String> callback) {
        Map map = HttpHelper.buildCommonParams();
        map.put("appuserId",appuserId+"");
        RetrofitManager.createApi(PostService.class)
                .getSignInInfo(map)
                .compose(RetrofitManager.<String>rxTransformer(callback.getBindLifeObject()))
                .subscribe(callback);
    }

    /**
     * Like selfTestingForFiveData, this method leaves composing and subscribing to SmDataProvider.
     * Besides the raw Observable, it passes appuserId, page and askKind to the provider.
     */
    @Override
    public void getMyFavorites(int appuserId, int askKind, int page, ResultListUICallback<List<SmAskQuestionJson>> callback) {
        Map map = HttpHelper.buildCommonParams();
        map.put("appuserId",appuserId+"");
        map.put("page",page+"");
        map.put("askKind", askKind+"");

        SmDataProvider.getInstance().getMyFavorites(RetrofitManager.createApi(PostService.class)
                .getMyFavorites(map), appuserId, page, askKind, callback);
    }


}
