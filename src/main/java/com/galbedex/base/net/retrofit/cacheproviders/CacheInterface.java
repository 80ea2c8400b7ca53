/*
 * Declares RxCache providers that cache raw String responses. Each method takes the Observable
 * that loads fresh data, a key that picks the cache entry, and an evict flag that can force a
 * reload. Because every provider stores Strings, turning them into typed objects happens after the
 * cache. The scheme migration on the interface governs which earlier cached classes are evicted.
 */
package com.galbedex.base.net.retrofit.cacheproviders;

import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.UserSystem;

import io.reactivex.Observable;
import io.rx_cache2.Migration;
import io.rx_cache2.SchemeMigration;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.DynamicKeyGroup;
import io.rx_cache2.EvictDynamicKey;
import io.rx_cache2.EvictDynamicKeyGroup;

/**
 * RxCache applies migrations by version number. Version 1 evicts cached data of the two listed
 * entity classes, and clearing more later needs another Migration with a higher version.
 */
@SchemeMigration(value = @Migration(version = 1, evictClasses = {SmAskQuestionJson.class, UserSystem.class}))
public interface CacheInterface {
    // DynamicKeyGroup caches under a key plus a group, so one list can keep separate entries such
    // as pages. EvictDynamicKeyGroup set to true drops the cached entry before the loader runs.
    Observable<String> getUserPointlist(Observable<String> smAskQuestionJsonObservable, DynamicKeyGroup smAskQuestionCacheKey, EvictDynamicKeyGroup smAskQuestionDynamicKey);

    Observable<String> getMainRingList(Observable<String> smAskQuestionJsonObservable, DynamicKeyGroup smAskQuestionCacheKey, EvictDynamicKeyGroup smAskQuestionDynamicKey);

    Observable<String> getPointHistory(Observable<String> smAskQuestionJsonObservable, DynamicKeyGroup smAskQuestionCacheKey, EvictDynamicKeyGroup smAskQuestionDynamicKey);

    Observable<String> getFootList(Observable<String> smAskQuestionJsonObservable, DynamicKeyGroup smAskQuestionCacheKey, EvictDynamicKeyGroup smAskQuestionDynamicKey);

    Observable<String> getMyFavorites(Observable<String> smAskQuestionJsonObservable, DynamicKeyGroup smAskQuestionCacheKey, EvictDynamicKeyGroup smAskQuestionDynamicKey);

    Observable<String> getMessages(Observable<String> smAskQuestionStringObservable, DynamicKeyGroup smAskQuestionCacheKey, EvictDynamicKeyGroup smAskQuestionDynamicKey);

    // Some providers take DynamicKey/EvictDynamicKey arguments instead of
    // DynamicKeyGroup/EvictDynamicKeyGroup. Keep each method's pair as declared when adding or
    // moving one.
    Observable<String> selfTestingForFiveData(Observable<String> smAskQuestionStringObservable, DynamicKey smAskQuestionCacheKey, EvictDynamicKey smAskQuestionDynamicKey);

    // Group-keyed like getUserPointlist. The evict argument decides per call whether cached data
    // is discarded.
    Observable<String> getStarsignTarotReplys(Observable<String> smAskQuestionStringObservable, DynamicKeyGroup smAskQuestionCacheKey, EvictDynamicKeyGroup smAskQuestionDynamicKey);


    Observable<String> getDynamicsReplylist(Observable<String> smAskQuestionStringObservable, DynamicKeyGroup smAskQuestionCacheKey, EvictDynamicKeyGroup smAskQuestionDynamicKey);

    Observable<String> getOtherUser(Observable<String> smAskQuestionStringObservable, DynamicKeyGroup smAskQuestionCacheKey, EvictDynamicKeyGroup smAskQuestionDynamicKey);

    Observable<String> getSocialMainList(Observable<String> smAskQuestionStringObservable, DynamicKeyGroup smAskQuestionCacheKey, EvictDynamicKeyGroup smAskQuestionDynamicKey);

    Observable<String> getSelectionTest(Observable<String> smAskQuestionStringObservable, DynamicKeyGroup smAskQuestionCacheKey, EvictDynamicKeyGroup smAskQuestionDynamicKey);

    Observable<String> getStarsignTarotDetailAndReplys(Observable<String> smAskQuestionStringObservable, DynamicKeyGroup smAskQuestionCacheKey, EvictDynamicKeyGroup smAskQuestionDynamicKey);

    Observable<String> getMainInfoList(Observable<String> smAskQuestionStringObservable, DynamicKeyGroup smAskQuestionCacheKey, EvictDynamicKeyGroup smAskQuestionDynamicKey);

    Observable<String> getMainFreeTestList(Observable<String> smAskQuestionStringObservable, DynamicKeyGroup smAskQuestionCacheKey, EvictDynamicKeyGroup smAskQuestionDynamicKey);


    // DynamicKey caches a single entry per key with no group. EvictDynamicKey set to true
    // refreshes that entry from the loader.
    Observable<String> getMainFreeTest(Observable<String> smAskQuestionStringObservable, DynamicKey smAskQuestionCacheKey, EvictDynamicKey smAskQuestionDynamicKey);

    Observable<String> getQuestionAndAd(Observable<String> smAskQuestionStringObservable, DynamicKey smAskQuestionCacheKey, EvictDynamicKey smAskQuestionDynamicKey);

    Observable<String> getDynamicsWordList(Observable<String> smAskQuestionStringObservable, DynamicKey smAskQuestionCacheKey, EvictDynamicKey smAskQuestionDynamicKey);

    Observable<String> getDynamicsWordDetail(Observable<String> smAskQuestionStringObservable, DynamicKey smAskQuestionCacheKey, EvictDynamicKey smAskQuestionDynamicKey);

    Observable<String> getMainSelfTestData(Observable<String> smAskQuestionStringObservable, DynamicKey smAskQuestionCacheKey, EvictDynamicKey smAskQuestionDynamicKey);

    Observable<String> getMorePayTest(Observable<String> smAskQuestionStringObservable, DynamicKey smAskQuestionCacheKey, EvictDynamicKey smAskQuestionDynamicKey);

    Observable<String> getSocialDetail(Observable<String> smAskQuestionStringObservable, DynamicKey smAskQuestionCacheKey, EvictDynamicKey smAskQuestionDynamicKey);

    // Key-only provider. Callers choose the key, so two calls with different keys keep separate
    // cached results.
    Observable<String> getTotalRankings(Observable<String> o, DynamicKey smAskQuestionCacheKey, EvictDynamicKey smAskQuestionDynamicKey);

    // Key-only provider, like getTotalRankings. The cached value is still the raw String from the
    // loader Observable.
    Observable<String> getWeekRankings(Observable<String> o, DynamicKey smAskQuestionCacheKey, EvictDynamicKey smAskQuestionDynamicKey);



}
