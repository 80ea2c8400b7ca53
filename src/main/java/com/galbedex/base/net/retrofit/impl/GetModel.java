/*
 * Turns each read request into a call on the GetService Retrofit interface. Most methods start
 * from HttpHelper.buildCommonParams, add their own query keys, then take one of two routes:
 * compose RetrofitManager.rxTransformer onto the returned Observable and subscribe the caller's
 * SimpleSubscriber or callback directly, or hand the unsubscribed Observable, with identifying
 * values such as user id and page, to the SmDataProvider singleton. No state is kept between
 * calls. A few methods reject a missing login up front by calling onError without building any
 * request.
 */
package com.galbedex.base.net.retrofit.impl;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.SmApplication;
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
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.net.retrofit.RetrofitManager;
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider;
import com.galbedex.base.net.retrofit.callback.ResultListUICallback;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.net.retrofit.retrofitapi.GetService;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.comment.util.AppEnvUtil;

import io.reactivex.Observable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Holds no fields; every method works only from its arguments and static helpers, so the order in
 * which methods are called does not matter to this class.
 */
public class GetModel implements GetModeImpl {
    /**
     * Adds nothing to the caller's params map and passes cacheType straight to SmDataProvider. The
     * Observable is created here but not subscribed; with Retrofit's RxJava adapter no request is
     * sent until something subscribes to it.
     */
    @Override
    public void getQuestionAndAd(Map<String, String> params, final int cacheType, SimpleSubscriber<HomeQuesAndAdJson> simpleSubscriber) {
        // createApi is called anew for every request in this class; no service instance is stored
        // on the object.
        GetService getService = RetrofitManager.createApi(GetService.class);

        Observable<String> flowable = getService.getQuestionAndAd(params);
        SmDataProvider.getInstance().getQuestionAndAd(flowable, cacheType, simpleSubscriber);
    }

    /**
     * Sends doAction=saveGtPushId with the user under auid and the push id under gtid. Because uid
     * is an Integer, String.valueOf(Object) turns a null uid into the text null instead of
     * throwing.
     */
    @Override
    public void savePushBindInfo(Integer uid, String gtPushId, SimpleSubscriber<String> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("doAction", "saveGtPushId");
        params.put("auid", String.valueOf(uid));
        params.put("gtid", gtPushId);
        // Direct route: rxTransformer receives the object from getBindLifeObject plus String.class
        // as the result type, and subscribe is what actually starts the request.
        RetrofitManager.createApi(GetService.class)
                .savePushBindInfo(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject(), String.class))
                .subscribe(simpleSubscriber);
    }

    /**
     * Forwards the caller's params unchanged and subscribes directly with SmAskQuestionJson as the
     * result type; compare getStarsignTarotDetailAndReply below, which builds its own params and
     * goes through SmDataProvider instead.
     */
    @Override
    public void getStarsignTarotDetailAndReplys(Map<String, String> params, int uid, int smAskQuestionId, SimpleSubscriber<SmAskQuestionJson> simpleSubscriber) {
        GetService getService = RetrofitManager.createApi(GetService.class);
        getService.getStarsignTarotDetailAndReplys(params)
                .compose(RetrofitManager.<SmAskQuestionJson>rxTransformer(simpleSubscriber.getBindLifeObject(), SmAskQuestionJson.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getStarsignTarotDetailAndReply(int uid, final int smAskQuestionId, SimpleSubscriber<SmAskQuestionJson> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("appuserId", "" + uid);
        params.put("smAskQuestionId", "" + smAskQuestionId);
        // isShowImg is always set to 1 in this variant, so the caller cannot turn it off.
        params.put("isShowImg", "1");
        GetService getService = RetrofitManager.createApi(GetService.class);

        // Passes a fixed 0 in the position where the sibling getStarsignTarotReplys call passes
        // its page argument.
        SmDataProvider.getInstance().getStarsignTarotDetailAndReplys(getService.getStarsignTarotDetailAndReplys(params), uid, smAskQuestionId, 0, simpleSubscriber);
    }

    @Override
    public void getStarsignTarotReplys(int uid, final int smAskQuestionId, final int page, SimpleSubscriber<List<SmAskReplyJson>> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("appuserId", "" + uid);
        params.put("smAskQuestionId", "" + smAskQuestionId);
        // page goes out under the page key and is also handed to SmDataProvider; for user 5,
        // question 7, page 2 the provider receives (Observable, 5, 7, 2, subscriber).
        params.put("page", "" + page);
        GetService getService = RetrofitManager.createApi(GetService.class);
        SmDataProvider.getInstance().getStarsignTarotReplys(getService.getStarsignTarotReplys(params), uid, smAskQuestionId, page, simpleSubscriber);
    }

    /**
     * Looks up one user by uid and subscribes directly, expecting a UserSystem in the reply.
     */
    @Override
    public void getUserById(int userId, SimpleSubscriber<UserSystem> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("uid", String.valueOf(userId));
        RetrofitManager.createApi(GetService.class)
                .getUserById(params)
                .compose(RetrofitManager.<UserSystem>rxTransformer(simpleSubscriber.getBindLifeObject(), UserSystem.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getOtherUserById(int loginUserId, int otherUserId, SimpleSubscriber<UserSystem> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("uid", String.valueOf(loginUserId));
        params.put("getuid", String.valueOf(otherUserId));
        // otherUserId is written under both getuid and suid; for loginUserId 10 and otherUserId 25
        // the map gains uid=10, getuid=25 and suid=25.
        params.put("suid", String.valueOf(otherUserId));
        GetService getModel = RetrofitManager.createApi(GetService.class);

        // Uses the same getUserById endpoint as getUserById, but routes through SmDataProvider
        // with both ids converted to strings first.
        SmDataProvider.getInstance().getOtherUserInfo(String.valueOf(loginUserId), String.valueOf(otherUserId), getModel.getUserById(params), simpleSubscriber);
    }

    @Override
    public void isUpgradeApps(String code, SimpleSubscriber<String> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // String.valueOf around a String literal returns the same text, so doAction is simply
        // checkUpdateRtV.
        params.put("doAction", String.valueOf("checkUpdateRtV"));
        // and_code is read from the manifest meta-data key UPDATE_CODE through the static
        // SmApplication.application, while version carries the code passed in by the caller.
        params.put("and_code", String.valueOf(AppEnvUtil.readMetaData(SmApplication.application, "UPDATE_CODE")));
        params.put("version", code);
        // Unlike most direct calls here, rxTransformer gets only the lifecycle object and no
        // result class.
        RetrofitManager.createApi(GetService.class)
                .isUpgradeApps(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject()))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getPointHistorys(int loginUserId, final int type, final int page, SimpleSubscriber<List<PointHistory>> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("doAction", String.valueOf("getHs"));
        params.put("appuserId", String.valueOf(loginUserId));
        // The page argument is sent under pageId, not page; loginUserId, type and page are also
        // passed to SmDataProvider in that order after the Observable.
        params.put("pageId", String.valueOf(page));
        params.put("type", String.valueOf(type));
        GetService getService = RetrofitManager.createApi(GetService.class);

        SmDataProvider.getInstance().getPointHistory(getService.getPointHistorys(params), loginUserId, type, page, simpleSubscriber);
    }

    /**
     * Sends the login user as uid together with page and status, and hands back the raw String
     * body.
     */
    @Override
    public void getMyAsks(int loginUserId, int page, int status, SimpleSubscriber<String> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("doAction", String.valueOf("getMyAsks"));
        params.put("status", String.valueOf(status));
        params.put("page", String.valueOf(page));
        params.put("uid", String.valueOf(loginUserId));
        RetrofitManager.createApi(GetService.class)
                .getMyAsks(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject()))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getSmSelfTestingValuesJson(UserSystem userSystem, Integer smSelfTestingId, String inputMsg, SimpleSubscriber<List<SmSelfTestingValuesJson>> smSelfTestingValuesJsonResultUICallback) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("doAction", String.valueOf("getValues"));
        params.put("smSelfTestingId", String.valueOf(smSelfTestingId));
        // inputMsg is added only when non-null and non-empty; TextUtils.isEmpty covers both cases,
        // so either one leaves the key out.
        if (!TextUtils.isEmpty(inputMsg)) {
            try {
                // The message is percent-encoded as UTF-8 before it goes into the map, so a space
                // becomes + and each non-ASCII character becomes its %XX byte sequence.
                params.put("inputMsg", String.valueOf(URLEncoder.encode(inputMsg, "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run; if it did, inputMsg would be left out and the request would
                // still be sent.
                e.printStackTrace();
            }
        }
        // ausdid is sent only when a user object is given; a null userSystem sends the request
        // without that key.
        if (userSystem != null) {
            params.put("ausdid", String.valueOf(userSystem.getUserId()));
        }
        // Uses the no-argument rxTransformer, so neither a lifecycle object nor a result type is
        // passed and the subscriber's getBindLifeObject is not consulted.
        RetrofitManager.createApi(GetService.class)
                .getSmSelfTestingValuesJson(params)
                .compose(RetrofitManager.<List<SmSelfTestingValuesJson>>rxTransformer())
                .subscribe(smSelfTestingValuesJsonResultUICallback);
    }

    /**
     * Sends doAction=getCashAccount with the user under appuserId and hands back the raw String
     * body.
     */
    @Override
    public void getCashAccount(int loginUser, SimpleSubscriber<String> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("doAction", String.valueOf("getCashAccount"));
        params.put("appuserId", String.valueOf(loginUser));
        RetrofitManager.createApi(GetService.class)
                .getCashAccount(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject()))
                .subscribe(simpleSubscriber);
    }

    /**
     * Same shape as getCashAccount; only the doAction value and the GetService method differ.
     */
    @Override
    public void getBankType(int loginUser, SimpleSubscriber<String> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("doAction", String.valueOf("getBankType"));
        params.put("appuserId", String.valueOf(loginUser));
        RetrofitManager.createApi(GetService.class)
                .getBankType(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject()))
                .subscribe(simpleSubscriber);
    }

    /**
     * Same shape as getCashAccount with doAction=getCashRecords.
     */
    @Override
    public void getCashRecords(int loginUser, SimpleSubscriber<String> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("doAction", String.valueOf("getCashRecords"));
        params.put("appuserId", String.valueOf(loginUser));
        RetrofitManager.createApi(GetService.class)
                .getCashRecords(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject()))
                .subscribe(simpleSubscriber);
    }

    /**
     * Only common params plus doAction are sent; no user or page is added, and SmDataProvider
     * receives just the Observable and the subscriber.
     */
    @Override
    public void getTotalRankings(SimpleSubscriber<List<TotalRank>> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("doAction", String.valueOf("getTotalRankings"));
        GetService getService = RetrofitManager.createApi(GetService.class);
        SmDataProvider.getInstance().getTotalRankings(getService.getTotalRankings(params), simpleSubscriber);
    }

    /**
     * Mirrors getTotalRankings with doAction getWeekRankings and the provider's getWeekRankings
     * entry.
     */
    @Override
    public void getWeekRankings(SimpleSubscriber<List<TotalRank>> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("doAction", String.valueOf("getWeekRankings"));
        GetService getService = RetrofitManager.createApi(GetService.class);
        SmDataProvider.getInstance().getWeekRankings(getService.getWeekRankings(params), simpleSubscriber);
    }

    /**
     * type is sent as type alongside the user under appuserId; the reply stays a raw String.
     */
    @Override
    public void getMyGoldNotes(int loginUserId, int type, SimpleSubscriber<String> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("doAction", String.valueOf("getMyGoldNotes"));
        params.put("appuserId", String.valueOf(loginUserId));
        params.put("type", String.valueOf(type));
        RetrofitManager.createApi(GetService.class)
                .getMyGoldNotes(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject()))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getDefaultValues(SimpleSubscriber<String> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("doAction", String.valueOf("getDefaultValue"));
        // Both keys are fixed, doAction=getDefaultValue and pmky=gz, so every call sends the same
        // query apart from the common params.
        params.put("pmky", String.valueOf("gz"));
        RetrofitManager.createApi(GetService.class)
                .getDefaultValues(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject()))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getMyReplys30(int page, int loginUser, int type, SimpleSubscriber<String> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("doAction", String.valueOf("getMyReplys30"));
        // page goes out as pageId and type as kind; for page 3, user 8, type 1 the added keys are
        // pageId=3, appuserId=8, kind=1.
        params.put("pageId", String.valueOf(page));
        params.put("appuserId", String.valueOf(loginUser));
        params.put("kind", String.valueOf(type));
        RetrofitManager.createApi(GetService.class)
                .getMyReplys30(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject()))
                .subscribe(simpleSubscriber);
    }

    /**
     * Sends only the common params, with no doAction and no user id.
     */
    @Override
    public void getOrder(SimpleSubscriber<String> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        RetrofitManager.createApi(GetService.class)
                .getOrder(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject()))
                .subscribe(simpleSubscriber);
    }
    @Override
    public void getValues(int id, String tag, SimpleSubscriber<String> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("id", String.valueOf(id));
        // tag is added only when non-empty; a null or empty tag leaves just id in the map beyond
        // the common params.
        if (!TextUtils.isEmpty(tag)) {
            params.put("tag", String.valueOf(tag));
        }

        RetrofitManager.createApi(GetService.class)
                .getValues(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject()))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void publicSearch(int uid, int pageId, int size, String search, int kind, SimpleSubscriber<String> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("appuserId", String.valueOf(uid));
        params.put("page", String.valueOf(pageId));
        params.put("size", String.valueOf(size));
        // search goes through String.valueOf(Object), so a null search is sent as the text null
        // rather than being left out, and it is not URL-encoded here, unlike inputMsg in
        // getSmSelfTestingValuesJson.
        params.put("search", String.valueOf(search));
        params.put("kind", String.valueOf(kind));

        RetrofitManager.createApi(GetService.class)
                .publicSearch(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject()))
                .subscribe(simpleSubscriber);
    }

    /**
     * A null uid becomes the text null through String.valueOf(Object); type is sent under typeid.
     */
    @Override
    public void reward_list(Integer uid, int type, SimpleSubscriber<String> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("appuserId", String.valueOf(uid));
        params.put("typeid", String.valueOf(type));

        RetrofitManager.createApi(GetService.class)
                .reward_list(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject()))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getQuestion(int uid, int mpage, int mkind, int typeId, int isVip,int sorttype, int status,
                            SimpleSubscriber<List<SmAskQuestionJson>> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("page", String.valueOf(mpage));
        params.put("kind", String.valueOf(mkind));
        // The typeId argument is written under the size key.
        params.put("size",String.valueOf(typeId));
        params.put("isvip",String.valueOf(isVip));
        params.put("sorttype",String.valueOf(sorttype));
        params.put("status",String.valueOf(status));
        // appuserId is included only for a non-zero uid, so uid 0 requests the list with no user
        // key.
        if (uid != 0) {
            params.put("appuserId", String.valueOf(uid));
        }
        // An anonymous TypeToken subclass captures the full generic type List<SmAskQuestionJson>
        // at runtime, which List.class cannot express because of type erasure; rxTransformer
        // receives that Type instead of a Class.
        RetrofitManager.createApi(GetService.class)
                .getQuestion(params)
                .compose(RetrofitManager.<List<SmAskQuestionJson>>rxTransformer(simpleSubscriber.getBindLifeObject(), new
                        TypeToken<List<SmAskQuestionJson>>() {
                }.getType()))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getCheckDepositAd(int id, SimpleSubscriber<String> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // The id argument is sent under the kind key.
        params.put("kind", String.valueOf(id));

        RetrofitManager.createApi(GetService.class)
                .getCheckDepositAd(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject()))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getMessage(int uid, int cacheType, SimpleSubscriber<List<SmMessage>> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("userid", String.valueOf(uid));
        // cacheType is sent as pageid and is also the value handed to SmDataProvider right after
        // uid.
        params.put("pageid", String.valueOf(cacheType));
        // Here the Observable is the third provider argument, after uid and cacheType, while most
        // provider calls in this class take it first.
        SmDataProvider.getInstance().getMessages(uid, cacheType, RetrofitManager
                        .createApi(GetService.class)
                        .getMessage(params),
                simpleSubscriber);
    }

    @Override
    public void getShareContent(int shareId, SimpleSubscriber<SmShare> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // shareId goes out under kind and the reply is parsed as SmShare.
        params.put("kind", String.valueOf(shareId));

        RetrofitManager.createApi(GetService.class)
                .getShareContent(params)
                .compose(RetrofitManager.<SmShare>rxTransformer(simpleSubscriber.getBindLifeObject(), SmShare.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getSelfTestMainViewData(int uid, SimpleSubscriber<SelfTestMainJson> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // Only uid is added; SmDataProvider gets the Observable first, then uid.
        params.put("uid", String.valueOf(uid));

        SmDataProvider.getInstance().getMainSelfTestData(RetrofitManager.createApi(GetService.class)
                .getSelfTestMainViewData(params), uid, simpleSubscriber);

    }

    @Override
    public void getMorePayTest(int page, SimpleSubscriber<List<SmPayTest>> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // page is the only added key and is forwarded to SmDataProvider with the Observable.
        params.put("page", String.valueOf(page));

        SmDataProvider.getInstance().getMorePayTest(RetrofitManager.createApi(GetService.class)
                .getMorePayTest(params), page, simpleSubscriber);

    }

    @Override
    public void getMainRelaxCartoon(int page, SimpleSubscriber<List<SmCartoon>> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("page", String.valueOf(page));
        // Builds a page-only query and subscribes directly; the TypeToken carries List<SmCartoon>
        // so the element type survives erasure.
        RetrofitManager.createApi(GetService.class)
                .getMainRelaxCartoon(params)
                .compose(RetrofitManager.<List<SmCartoon>>rxTransformer
                        (simpleSubscriber.getBindLifeObject(), new TypeToken<List<SmCartoon>>() {
                        }.getType()))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getMainFreeTest(int uid, int page, SimpleSubscriber<MainTestViewJson> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("page", String.valueOf(page));
        params.put("uid", String.valueOf(uid));

        // Passes uid and page ahead of the Observable to the provider's getMainFreeTest.
        SmDataProvider.getInstance().getMainFreeTest(uid, page,
                RetrofitManager.createApi(GetService.class).getMainFreeTest(params), simpleSubscriber);

    }

    @Override
    public void comicDetail(int id, SimpleSubscriber<List<SmCartoonContent>> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // id is sent as cid; the result is a List<SmCartoonContent> described with a TypeToken.
        params.put("cid", String.valueOf(id));

        RetrofitManager.createApi(GetService.class)
                .comicDetail(params)
                .compose(RetrofitManager.<List<SmCartoonContent>>rxTransformer(simpleSubscriber.getBindLifeObject(), new TypeToken<List<SmCartoonContent>>() {
                }.getType()))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getFreeTestContent(Map<String, String> ids, SimpleSubscriber<ReturnJson> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();

        // Copies entries from ids into the common map, so a key in ids replaces any common
        // parameter of the same name; a null ids map throws NullPointerException here.
        Iterator<String> iterator = ids.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = ids.get(key);
            // Entries whose value is null or empty are skipped: for ids {a=4, b=""} only a=4 is
            // added.
            if (!TextUtils.isEmpty(value)) {
                params.put(key, value);
            }
        }

        RetrofitManager.createApi(GetService.class)
                .getFreeTestContent(params)
                .compose(RetrofitManager.<ReturnJson>rxTransformer(simpleSubscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getFreeTestList(Map<String, String> ids, SimpleSubscriber<SmPayTestResult> simpleSubscriber) {
        // Same filtered copy as getFreeTestContent, but the reply is parsed as SmPayTestResult.
        Map<String, String> params = HttpHelper.buildCommonParams();

        Iterator<String> iterator = ids.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = ids.get(key);
            if (!TextUtils.isEmpty(value)) {
                params.put(key, value);
            }
        }

        RetrofitManager.createApi(GetService.class)
                .getFreeTestList(params)
                .compose(RetrofitManager.<SmPayTestResult>rxTransformer(simpleSubscriber.getBindLifeObject(), SmPayTestResult.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getPayTestInputData(int id, SimpleSubscriber<SmPayTest> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // id is sent as paytypeid and the reply parsed as SmPayTest.
        params.put("paytypeid", String.valueOf(id));

        RetrofitManager.createApi(GetService.class)
                .getPayTestInputData(params)
                .compose(RetrofitManager.<SmPayTest>rxTransformer(simpleSubscriber.getBindLifeObject(), SmPayTest.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getPaytestShare(int id, SimpleSubscriber<SmShare> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // Uses the same paytypeid key as getPayTestInputData, with SmShare as the result type.
        params.put("paytypeid", String.valueOf(id));

        RetrofitManager.createApi(GetService.class)
                .getPaytestShare(params)
                .compose(RetrofitManager.<SmShare>rxTransformer(simpleSubscriber.getBindLifeObject(), SmShare.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getPayTestHistory(int uid, int page, SimpleSubscriber<List<SmPayTestUserValue>> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("uid", String.valueOf(uid));
        // uid and page are both sent unconditionally; the TypeToken keeps List<SmPayTestUserValue>
        // for parsing.
        params.put("page", String.valueOf(page));

        RetrofitManager.createApi(GetService.class)
                .getPayTestHistory(params)
                .compose(RetrofitManager.<List<SmPayTestUserValue>>rxTransformer
                        (simpleSubscriber.getBindLifeObject(), new TypeToken<List<SmPayTestUserValue>>() {
                        }.getType()))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getPayTestDetail(int id, SimpleSubscriber<SmPayTestResult> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // id goes out under mid and the reply is parsed as SmPayTestResult.
        params.put("mid", String.valueOf(id));

        RetrofitManager.createApi(GetService.class)
                .getPayTestDetail(params)
                .compose(RetrofitManager.<SmPayTestResult>rxTransformer(simpleSubscriber.getBindLifeObject(), SmPayTestResult.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getMasterAppraise(int pageId, int masterId, int leveltype, SimpleSubscriber<List<MasterEvaluation>> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("doAction", "getMasterAppraise");
        // pageId, masterId and leveltype are sent under their own names with doAction
        // getMasterAppraise.
        params.put("pageId", String.valueOf(pageId));
        params.put("masterId", String.valueOf(masterId));
        params.put("leveltype", String.valueOf(leveltype));

        RetrofitManager.createApi(GetService.class)
                .getMasterAppraise(params)
                .compose(RetrofitManager.<List<MasterEvaluation>>rxTransformer
                        (simpleSubscriber.getBindLifeObject(), new TypeToken<List<MasterEvaluation>>() {
                        }.getType()))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getMyFriendsFromNet(int fuid, SimpleSubscriber<String> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("doAction", "friends");
        // is15 is always 1 and fuid is the given user; the body is returned as a String.
        params.put("is15", String.valueOf(1));
        params.put("fuid", String.valueOf(fuid));
        RetrofitManager.createApi(GetService.class)
                .getMyFriendsFromNet(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject(), String.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getMyChangeValue(UserSystem userSystem, SimpleSubscriber<String> simpleSubscriber) {
        // Rejects a null user or a user id of 0 before any request is built.
        if (userSystem == null || userSystem.getUserId() == 0) {
            // onError is called directly on the caller's thread without any subscription being
            // made, and the return keeps the request from being built.
            simpleSubscriber.onError(new ReturnJsonCodeException("请登录"));
            return;
        }
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("doAction", "getMyChangeValue");
        params.put("uid", String.valueOf(userSystem.getUserId()));

        RetrofitManager.createApi(GetService.class)
                .getMyChangeValue(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject(), String.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getValueChanged(int userId, SimpleSubscriber<SmValue> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // Sends userId as uid and parses the reply as SmValue.
        params.put("uid", String.valueOf(userId));

        RetrofitManager.createApi(GetService.class)
                .getValueChanged(params)
                .compose(RetrofitManager.<SmValue>rxTransformer(simpleSubscriber.getBindLifeObject(), SmValue.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getMyFs(int fuid, int pageId, UserSystem userSystem, SimpleSubscriber<String> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("doAction", "getJoinMe");
        params.put("pageId", String.valueOf(pageId));
        // A fuid of 0 means the logged-in user: fuid is taken from userSystem, and only a null
        // userSystem fails; a userSystem with id 0 is not rejected, so fuid=0 is sent.
        if (fuid == 0) {
            if (userSystem != null) {
                params.put("fuid", String.valueOf(userSystem.getUserId()));
            } else {
                simpleSubscriber.onError(new ReturnJsonCodeException("请登录"));
                return;
            }
        } else {
            // Any non-zero fuid is sent as given and userSystem is not read, so it may be null in
            // this branch.
            params.put("fuid", String.valueOf(fuid));
        }

        RetrofitManager.createApi(GetService.class)
                .getMyFs(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject(), String.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void acceptReply(String smAskQuestionId, Integer smAskReplyId, UserSystem userSystem, SimpleSubscriber<String> simpleSubscriber) {
        // Same login guard as getMyChangeValue; it applies only to userSystem, not to the reply
        // ids.
        if (userSystem == null || userSystem.getUserId() == 0) {
            simpleSubscriber.onError(new ReturnJsonCodeException("请登录"));
            return;
        }
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("doAction", "acceptReplyBy30");
        params.put("uid", String.valueOf(userSystem.getUserId()));
        // Both ids pass through String.valueOf, so a null smAskQuestionId or smAskReplyId becomes
        // the text null.
        params.put("smAskQuestionId", String.valueOf(smAskQuestionId));
        params.put("smAskReplyId", String.valueOf(smAskReplyId));

        RetrofitManager.createApi(GetService.class)
                .acceptReply(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject(), String.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void czReply(String smAskReplyId, UserSystem userSystem, SimpleSubscriber<String> simpleSubscriber) {
        // Same login guard as acceptReply; only the reply id and the user are sent.
        if (userSystem == null || userSystem.getUserId() == 0) {
            simpleSubscriber.onError(new ReturnJsonCodeException("请登录"));
            return;
        }
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("doAction", "czReply");
        params.put("uid", String.valueOf(userSystem.getUserId()));
        params.put("smAskReplyId", String.valueOf(smAskReplyId));

        RetrofitManager.createApi(GetService.class)
                .czReply(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject(), String.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void checkin(int appUserId, SimpleSubscriber<String> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // The request carries just the user id under appuserId.
        params.put("appuserId", String.valueOf(appUserId));

        RetrofitManager.createApi(GetService.class)
                .checkin(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject(), String.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getCashSumMonth(int loginUserId, SimpleSubscriber<String> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // doAction getCashSumMonth with the user under appuserId; the reply stays a raw String.
        params.put("doAction", "getCashSumMonth");
        params.put("appuserId", String.valueOf(loginUserId));

        RetrofitManager.createApi(GetService.class)
                .getCashSumMonth(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject(), String.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void checkInfoIsFilled(int userId, SimpleSubscriber<ReturnJson> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // userId goes under the lowercase userid key and the reply is parsed as ReturnJson.
        params.put("userid", String.valueOf(userId));
        RetrofitManager.createApi(GetService.class)
                .checkInfoIsFilled(params)
                .compose(RetrofitManager.<ReturnJson>rxTransformer(simpleSubscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getLaunchADImage(SimpleSubscriber<SmScreenAdvert> simpleSubscriber) {
        // No keys beyond the common params; the reply is parsed as SmScreenAdvert.
        Map<String, String> params = HttpHelper.buildCommonParams();
        RetrofitManager.createApi(GetService.class)
                .getLaunchADImage(params)
                .compose(RetrofitManager.<SmScreenAdvert>rxTransformer(simpleSubscriber.getBindLifeObject(), SmScreenAdvert.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getFloatJson(SimpleSubscriber<com.galbedex.base.dao.entity.FloatJson> simpleSubscriber) {
        // FloatJson is referenced by its full name because it is not imported; the request carries
        // only common params.
        Map<String, String> params = HttpHelper.buildCommonParams();
        RetrofitManager.createApi(GetService.class)
                .getFloatJson(params)
                .compose(RetrofitManager.<com.galbedex.base.dao.entity.FloatJson>rxTransformer(simpleSubscriber.getBindLifeObject(), com.galbedex.base.dao.entity.FloatJson.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void baibao_chongzhi(int uid, int gold, SimpleSubscriber<String> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // Sends uid and a gold amount; both are plain ints, so no null case arises.
        params.put("uid", String.valueOf(uid));
        params.put("gold", String.valueOf(gold));
        RetrofitManager.createApi(GetService.class)
                .baibao_chongzhi(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject(), String.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getRongIMToken(int userId, SimpleSubscriber<ReturnJson> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // userId is sent as uid and the reply arrives as ReturnJson.
        params.put("uid", String.valueOf(userId));
        RetrofitManager.createApi(GetService.class)
                .getRongIMToken(params)
                .compose(RetrofitManager.<ReturnJson>rxTransformer(simpleSubscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getLzzj(UserSystem userSystem, SimpleSubscriber<String> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("doAction", "getLzds");
        // fuid is added only when a user object is present; a null userSystem sends doAction
        // getLzds alone.
        if (userSystem != null) {
            params.put("fuid", String.valueOf(userSystem.getUserId()));
        }

        RetrofitManager.createApi(GetService.class)
                .getLzzj(params)
                .compose(RetrofitManager.<String>rxTransformer(simpleSubscriber.getBindLifeObject(), String.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void checkChatOrOrder(int uid, int muid, SimpleSubscriber<ReturnJson> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // Sends both uid and muid and parses the reply as ReturnJson.
        params.put("uid", String.valueOf(uid));
        params.put("muid", String.valueOf(muid));
        RetrofitManager.createApi(GetService.class)
                .checkChatOrOrder(params)
                .compose(RetrofitManager.<ReturnJson>rxTransformer(simpleSubscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void checkSm(int uid, SimpleSubscriber<ReturnJson> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // uid is the only added key; the reply is parsed as ReturnJson.
        params.put("uid", String.valueOf(uid));
        RetrofitManager.createApi(GetService.class)
                .checkSm(params)
                .compose(RetrofitManager.<ReturnJson>rxTransformer(simpleSubscriber.getBindLifeObject(), ReturnJson.class))
                .subscribe(simpleSubscriber);
    }

    @Override
    public void getMainInfoList(int uid, int page, SimpleSubscriber<List<SmAskQuestionJson>> simpleSubscriber) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("uid", String.valueOf(uid));
        params.put("page", String.valueOf(page));
        // Hands uid and page to SmDataProvider after the Observable.
        SmDataProvider.getInstance().getMainInfoList(RetrofitManager.createApi(GetService.class).getMainInfoList(params), uid, page, simpleSubscriber);
    }

    @Override
    public void getSocialMainList(int uid, int page, ResultUICallback<SocialMainJson> callback) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // uid is included only when positive, so 0 and negative ids both omit it, while page is
        // always sent; getSelectionTest and getMainRingList instead test uid != 0.
        if (uid > 0) {
            params.put("uid", String.valueOf(uid));
        }
        params.put("page", String.valueOf(page));
        // The callback is a ResultUICallback rather than a SimpleSubscriber and is passed to
        // SmDataProvider unchanged.
        SmDataProvider.getInstance().getSocialMainList(RetrofitManager.createApi(GetService.class).getSocialMainList(params), uid, page, callback);
    }

    @Override
    public void getSocialPageList(int uid, int page, ResultListUICallback<List<SocialJson>> callback) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // Same uid > 0 rule as getSocialMainList, with a list callback.
        if (uid > 0) {
            params.put("uid", String.valueOf(uid));
        }
        params.put("page", String.valueOf(page));
        SmDataProvider.getInstance().getSocialPageList(RetrofitManager.createApi(GetService.class).getSocialPageList(params), uid, page, callback);
    }

    @Override
    public void getDynamicsReplylist(int did, int page, int uid, ResultListUICallback<SmSocialDetailJson> callback) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("did", String.valueOf(did));
        params.put("page", String.valueOf(page));
        // uid is always sent, even 0, built by string concatenation, while SmDataProvider receives
        // only did and page of the three values.
        params.put("uid", ""+uid);
        SmDataProvider.getInstance().getDynamicsReplylist(RetrofitManager.createApi(GetService.class).getDynamicsReplylist(params), did, page, callback);
    }

    @Override
    public void getDynamicsWordDetail(String title, int page, ResultUICallback<SmSocialTopicJson> callback) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // title is put into the map as given, without URL-encoding; page is sent but only title is
        // passed on to SmDataProvider.
        params.put("title",title);
        params.put("page", String.valueOf(page));
        SmDataProvider.getInstance().getDynamicsWordDetail(RetrofitManager.createApi(GetService.class).getDynamicsWordDetail(params), title, callback);
    }

    @Override
    public void getDynamicsWordList(ResultListUICallback<List<SmSocialTopicItemJson>> callback) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // No keys beyond the common params; the provider gets just the Observable and the
        // callback.
        SmDataProvider.getInstance().getDynamicsWordList(RetrofitManager.createApi(GetService.class).getDynamicsWordList(params), callback);
    }

    @Override
    public void getSelectionTest(int uid, int online, int page, @Nullable ResultUICallback<SelfTestMainJson> callback) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // uid is omitted when 0 while online and page are always sent; the nullable callback is
        // forwarded as is, so any handling of a null callback happens inside SmDataProvider.
        if (uid != 0) {
            params.put("uid", String.valueOf(uid));
        }
        params.put("online", String.valueOf(online));
        params.put("page", String.valueOf(page));
        SmDataProvider.getInstance().getSelectionTest(RetrofitManager
                .createApi(GetService.class).getSelectionTest(params), uid, page, callback);
    }

    @Override
    public void getMainFreeTestList(int page, int islogin, int uid, ResultUICallback<MainTestViewJson> callback) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        if (uid != 0) {
            params.put("uid", String.valueOf(uid));
        }
        // The islogin argument is sent under the online key, the same key getSelectionTest uses
        // for its online argument.
        params.put("online", String.valueOf(islogin));
        params.put("page", String.valueOf(page));
        SmDataProvider.getInstance().getMainFreeTestList(RetrofitManager
                .createApi(GetService.class).getMainFreeTestList(params), uid, page, callback);

    }

    @Override
    public void getMainRingList(int uid, int page, @Nullable ResultListUICallback<List<SmAskQuestionJson>> callback) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // Non-zero uid is included, page always; the nullable callback is forwarded unchanged.
        if (uid != 0) {
            params.put("uid", String.valueOf(uid));
        }
        params.put("page", String.valueOf(page));
        SmDataProvider.getInstance().getMainRingList(RetrofitManager.createApi(GetService.class).getMainRingList(params),
                uid, page, callback);
    }

    @Override
    public void getUserPointlist(int uid,int page, @Nullable ResultListUICallback<List<SmUserPointJson>> callback) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // Unlike getMainRingList, uid is sent even when 0.
        params.put("uid", String.valueOf(uid));
        params.put("page", String.valueOf(page));
        SmDataProvider.getInstance().getUserPointlist(RetrofitManager.createApi(GetService.class).getUserPointlist(params),
                uid, page, callback);
    }

    @Override
    public void getSocialDetail(int did, ResultUICallback<SocialJson> callback) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // did is the only added key and is also passed to the provider.
        params.put("did", String.valueOf(did));
        SmDataProvider.getInstance().getSocialDetail(RetrofitManager.createApi(GetService.class).getSocialDetail(params),
                did, callback);
    }

    @Override
    public void getFootList(int uid, int page, ResultListUICallback<List<SmAskQuestionJson>> callback) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // uid and page are both sent unconditionally and repeated to the provider.
        params.put("uid", String.valueOf(uid));
        params.put("page", String.valueOf(page));
        SmDataProvider.getInstance().getFootList(RetrofitManager.createApi(GetService.class).getFootList(params),
                uid, page, callback);
    }

    @Override
    public void addGoldMiguVip(int num, int gold,ResultUICallback<String> callback) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // The num argument is written under the uid key; the callback is subscribed directly, so
        // ResultUICallback also serves as the Observer here.
        params.put("uid", String.valueOf(num));
        params.put("gold", String.valueOf(gold));
        RetrofitManager.createApi(GetService.class)
                .addGoldMiguVip(params)
                .compose(RetrofitManager.<String>rxTransformer(callback.getBindLifeObject(), String.class))
                .subscribe(callback);
    }

    @Override
    public void checkNeedInitRongIM(int uid, ResultUICallback<ReturnJson> callback) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        // Same direct path as the method above, with only uid added and the reply parsed as
        // ReturnJson.
        params.put("uid", String.valueOf(uid));

        RetrofitManager.createApi(GetService.class)
                .checkNeedInitRongIM(params)
                .compose(RetrofitManager.<ReturnJson>rxTransformer(callback.getBindLifeObject(), ReturnJson.class))
                .subscribe(callback);
    }
}
