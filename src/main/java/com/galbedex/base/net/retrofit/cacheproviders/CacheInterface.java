package com.galbedex.base.net.retrofit.cacheproviders;

import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.UserSystem;

import io.reactivex.Observable;
import io.rx_cache2.Migration;
import io.rx_cache2.SchemeMigration;
import io.rx_cache2.d;
import io.rx_cache2.e;
import io.rx_cache2.h;
import io.rx_cache2.i;

/**
 * Cached data of the listed classes is evicted when stored data predates version 1. A later
 * eviction needs a new Migration with a higher version.
 */
@SchemeMigration(value = @Migration(version = 1, evictClasses = {SmAskQuestionJson.class, UserSystem.class}))
public interface CacheInterface {
    // rx_cache2 keys each cache by method name, so renaming a method drops its stored entries.
    // Every provider takes the source observable first, then its two key arguments.
    Observable<String> getUserPointlist(Observable<String> smAskQuestionJsonObservable, e smAskQuestionCacheKey, i smAskQuestionDynamicKey);

    Observable<String> getMainRingList(Observable<String> smAskQuestionJsonObservable, e smAskQuestionCacheKey, i smAskQuestionDynamicKey);

    Observable<String> getPointHistory(Observable<String> smAskQuestionJsonObservable, e smAskQuestionCacheKey, i smAskQuestionDynamicKey);

    Observable<String> getFootList(Observable<String> smAskQuestionJsonObservable, e smAskQuestionCacheKey, i smAskQuestionDynamicKey);

    Observable<String> getMyFavorites(Observable<String> smAskQuestionJsonObservable, e smAskQuestionCacheKey, i smAskQuestionDynamicKey);

    Observable<String> getMessages(Observable<String> smAskQuestionStringObservable, e smAskQuestionCacheKey, i smAskQuestionDynamicKey);

    // From here the providers take d/h key arguments instead of e/i. Keep each method's pair as
    // declared when adding or moving one.
    Observable<String> selfTestingForFiveData(Observable<String> smAskQuestionStringObservable, d smAskQuestionCacheKey, h smAskQuestionDynamicKey);

    Observable<String> getStarsignTarotReplys(Observable<String> smAskQuestionStringObservable, e smAskQuestionCacheKey, i smAskQuestionDynamicKey);


    Observable<String> getDynamicsReplylist(Observable<String> smAskQuestionStringObservable, e smAskQuestionCacheKey, i smAskQuestionDynamicKey);

    Observable<String> getOtherUser(Observable<String> smAskQuestionStringObservable, e smAskQuestionCacheKey, i smAskQuestionDynamicKey);

    Observable<String> getSocialMainList(Observable<String> smAskQuestionStringObservable, e smAskQuestionCacheKey, i smAskQuestionDynamicKey);

    Observable<String> getSelectionTest(Observable<String> smAskQuestionStringObservable, e smAskQuestionCacheKey, i smAskQuestionDynamicKey);

    Observable<String> getStarsignTarotDetailAndReplys(Observable<String> smAskQuestionStringObservable, e smAskQuestionCacheKey, i smAskQuestionDynamicKey);

    Observable<String> getMainInfoList(Observable<String> smAskQuestionStringObservable, e smAskQuestionCacheKey, i smAskQuestionDynamicKey);

    Observable<String> getMainFreeTestList(Observable<String> smAskQuestionStringObservable, e smAskQuestionCacheKey, i smAskQuestionDynamicKey);


    Observable<String> getMainFreeTest(Observable<String> smAskQuestionStringObservable, d smAskQuestionCacheKey, h smAskQuestionDynamicKey);

    Observable<String> getQuestionAndAd(Observable<String> smAskQuestionStringObservable, d smAskQuestionCacheKey, h smAskQuestionDynamicKey);

    Observable<String> getDynamicsWordList(Observable<String> smAskQuestionStringObservable, d smAskQuestionCacheKey, h smAskQuestionDynamicKey);

    Observable<String> getDynamicsWordDetail(Observable<String> smAskQuestionStringObservable, d smAskQuestionCacheKey, h smAskQuestionDynamicKey);

    Observable<String> getMainSelfTestData(Observable<String> smAskQuestionStringObservable, d smAskQuestionCacheKey, h smAskQuestionDynamicKey);

    Observable<String> getMorePayTest(Observable<String> smAskQuestionStringObservable, d smAskQuestionCacheKey, h smAskQuestionDynamicKey);

    Observable<String> getSocialDetail(Observable<String> smAskQuestionStringObservable, d smAskQuestionCacheKey, h smAskQuestionDynamicKey);

    Observable<String> getTotalRankings(Observable<String> o, d smAskQuestionCacheKey, h smAskQuestionDynamicKey);

    Observable<String> getWeekRankings(Observable<String> o, d smAskQuestionCacheKey, h smAskQuestionDynamicKey);



}
