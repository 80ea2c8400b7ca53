/*
 * Persists server responses with RxCache and reports and clears the app's cache folders. One
 * lazily built instance makes a CacheInterface proxy that stores entries as JSON in an rxCache
 * folder, chosen once when the class loads. Each fetch method takes an optional network observable
 * of raw strings. Given one, it waits for the string, writes it through the provider under a key
 * built from the call's arguments, and evicts the old entry. Given null, it asks the provider for
 * the stored entry alone. The provider's string then goes through a RetrofitManager transformer or
 * a local parser before it reaches the caller's subscriber or callback, and in getMainFreeTest and
 * getQuestionAndAd pages above zero skip the cache.
 */
package com.galbedex.base.net.retrofit.cacheproviders;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.SmApplication;
import com.galbedex.base.dao.entity.HomeQuesAndAdJson;
import com.galbedex.base.dao.entity.MainAskTypeJson;
import com.galbedex.base.dao.entity.MainTestViewJson;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.SelfTestMainJson;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.SmAskReplyJson;
import com.galbedex.base.dao.entity.SmMessage;
import com.galbedex.base.dao.entity.SmPayTest;
import com.galbedex.base.dao.entity.SmSocialDetailJson;
import com.galbedex.base.dao.entity.SmSocialTopicItemJson;
import com.galbedex.base.dao.entity.SmSocialTopicJson;
import com.galbedex.base.dao.entity.SmUserPointJson;
import com.galbedex.base.dao.entity.Smmaintip;
import com.galbedex.base.dao.entity.SocialJson;
import com.galbedex.base.dao.entity.SocialMainJson;
import com.galbedex.base.dao.entity.TotalRank;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.dao.json.bean.PointHistory;
import com.galbedex.base.net.http.BackgroundTask;
import com.galbedex.base.net.retrofit.RetrofitManager;
import com.galbedex.base.net.retrofit.callback.ResultListUICallback;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.orhanobut.logger.Logger;

import io.victoralbertos.jolyglot.GsonSpeaker;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.DynamicKeyGroup;
import io.rx_cache2.EvictDynamicKey;
import io.rx_cache2.EvictDynamicKeyGroup;
import io.rx_cache2.internal.RxCache;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one RxCache proxy and the file list from the last size scan. Callers reach it only through
 * getInstance, because the constructor is private.
 */
public class SmDataProvider {
    /**
     * Written only once, under the class lock in getInstance. It is volatile so that a thread that
     * sees it non-null on the unlocked first check also sees the fully built instance and its
     * proxy.
     */
    private static volatile SmDataProvider smDataProvider;
    /**
     * Every non-.dex regular file found by the last getFilesSize walk, in walk order.
     * getAllFilesSize clears it before each scan, so it holds one scan's results, and deleteFiles
     * deletes exactly these files.
     */
    private List<File> cacheFiles = new ArrayList<>();

    /**
     * Root folder that RxCache persists into. The static block fixes it before any instance can
     * exist, so the constructor always has a value to pass.
     */
    private static File cacheFile;


    /**
     * Proxy that RxCache builds over CacheInterface. Each provider call takes a loader observable,
     * a key and an evict flag, and yields the stored or freshly loaded string.
     */
    private CacheInterface cacheInterface;

    static {
        // The parent chosen here decides where persisted entries live, and so which of the two
        // directories getCacheFilesSize later finds them in.
        File cacheFileDir = SmApplication.getInstance().getExternalCacheDir();
        String parentPath;
        if (cacheFileDir == null) {
            //缓存卡未挂载
            parentPath = SmApplication.getInstance().getCacheDir().getPath();
        } else {
            parentPath = cacheFileDir.getPath();
        }
        // Entries go into an rxCache subfolder of the cache directory. They therefore sit beside
        // other cache files, and the size scan and deleteFiles reach them through recursion.
        cacheFile = new File(parentPath, "rxCache");
        if (!cacheFile.exists()) {
            // If the subfolder cannot be created, the internal cache directory itself becomes the
            // root, with no rxCache subfolder, and that directory is created if it is absent.
            if (!cacheFile.mkdirs()) {
                cacheFile = SmApplication.getInstance().getCacheDir();
                if (!cacheFile.exists()) {
                    cacheFile.mkdirs();
                }
            }
        }
    }

    private SmDataProvider() {
        // Class initialisation has already run the static block, so cacheFile is set. GsonSpeaker
        // makes RxCache write entries as JSON, and using(CacheInterface.class) returns the proxy
        // that every fetch method calls.
        cacheInterface = new RxCache.Builder().persistence(cacheFile, new GsonSpeaker())
                .using(CacheInterface.class);
    }


    /**
     * Double-checked locking. The unlocked check skips the lock once the instance exists. The
     * second check inside the lock stops two threads that both saw null from building two proxies
     * over the same folder.
     */
    public static SmDataProvider getInstance() {
        if (smDataProvider == null) {
            synchronized (SmDataProvider.class) {
                if (smDataProvider == null) {
                    smDataProvider = new SmDataProvider();
                }
            }
        }
        return smDataProvider;
    }


    /**
     * Scans both cache directories, refills cacheFiles as a side effect, and returns the total as
     * a map of two strings. The number is rounded by DecimalFormat, and the unit is picked by the
     * MB threshold below.
     */
    public Map<String, String> getAllFilesSize(Context context) {
        // 存放缓存文件里面所有的文件
        cacheFiles.clear();

        // 用来存放最后需要返回的文件大小连同文件大小的字符串（M？G？）
        final Map<String, String> sizes = new HashMap<>();
        long filesSize = 0;
        // getCacheFilesSize also fills cacheFiles through getFilesSize. deleteFiles calls this
        // method only for that side effect and ignores the map.
        filesSize += getCacheFilesSize(context);
        double megaBytes = 0;
        // This is a long division, so only whole kilobytes remain and the remainder is dropped
        // before the value widens to double. For example, 1,535 bytes give 1.0 KB, and after the
        // MB step the result is "0" with type "MB".
        double fileSizeDouble = filesSize / 1024;

        // The pattern keeps up to two fraction digits and drops trailing zeros, so 1.5 formats as
        // "1.5". DecimalFormat rounds half-even by default, so 0.125 formats as "0.12".
        DecimalFormat df = new DecimalFormat("#.##");

        if (fileSizeDouble > 100) {
            megaBytes = fileSizeDouble / 1024;
        } else {
            megaBytes = fileSizeDouble / 1024;
        }

        String value;
        String result;
        // Above 1024 MB the value switches to GB. For example, 2,147,483,648 bytes gives 2,097,152
        // KB, then 2048 MB, then "2" with type "GB". At 100 KB or less, the value is still given
        // in MB, for example 51 KB gives "0.05" with type "MB".
        if (megaBytes > 1024) {
            value = df.format(megaBytes / 1024);
            result = "GB";
        } else {
            value = df.format(megaBytes);
            result = "MB";
        }
        // Callers read the number from "size" and the unit from "type". Both values are strings,
        // and each call builds a new map.
        sizes.put("size", value);
        sizes.put("type", result);
        return sizes;
    }

    /**
     * 获取缓存文件的字节大小
     *
     * @param context 程序上下文对象
     * @return 缓存所占字节数
     */
    private long getCacheFilesSize(Context context) {
        long filesSize = 0;
        // The internal and external cache directories are summed. getFilesSize counts a null
        // directory as zero, which covers getExternalCacheDir returning null when external storage
        // is unavailable.
        filesSize += getFilesSize(context.getCacheDir());
        filesSize += getFilesSize(context.getExternalCacheDir());
        return filesSize;
    }

    /**
     * Walks the tree recursively. It sums the lengths of regular files under fileDir, skips any
     * path ending in ".dex", and appends each counted file to cacheFiles. Directories add no size
     * of their own and are not listed, so deleting the list removes files but leaves the folder
     * tree in place.
     */
    private long getFilesSize(File fileDir) {
        long filesSize = 0;
        if (fileDir != null) {
            // The filter applies at every level. A directory whose path ends in ".dex" is skipped
            // along with its whole subtree, and nested .dex files are dropped as each level is
            // listed.
            File[] files = fileDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // The test is an exact suffix match on the full path, so "a.dex" is skipped
                    // but "a.dex.bak" is still counted.
                    return !pathname.getPath().endsWith(".dex");
                }
            });

            long fileSize = 0;
            for (File file : files) {
                // A subdirectory recurses and its total joins this level's. For example, a tree
                // a/b/c.txt holding 10 bytes reports 10 at a, at b and at the top.
                if (file.isDirectory()) {
                    filesSize += getFilesSize(file);
                } else {
                    // Only files that reach this branch enter cacheFiles, so the list and the byte
                    // total cover the same files.
                    cacheFiles.add(file);
                    fileSize = file.length();
                    filesSize += fileSize;
                }
            }
        }
        // A null directory returns 0, so a missing external cache adds nothing to the sum.
        return filesSize;
    }


    /**
     * 删除文件
     *
     * @param callback 删除完毕后需要回调
     */
    public void deleteFiles(final Context context, final Runnable callback) {
        // The dialog cannot be cancelled, so the user waits for the whole delete. onComplete is
        // the only place in this method that dismisses it.
        final SmProgressDialog smProgressDialog = new SmProgressDialog.Builder(context).setCancelable(false).show();
        new BackgroundTask<Boolean>() {
            @Override
            public Boolean doSomethingBackground() {
                // Rescans first, so cacheFiles matches the disk as it is now rather than an
                // earlier getAllFilesSize call. The returned map is not used here.
                getAllFilesSize(context);
                try {
                    // The boolean result of each delete is ignored. A file that cannot be removed
                    // is passed over without notice, and the loop moves on to the rest.
                    for (File filee : cacheFiles) {
                        filee.delete();
                    }
                    Logger.d("Cache is cleaned over.");
                    // Emptying the list after the loop means it holds nothing until the next scan
                    // refills it.
                    cacheFiles.clear();
                } catch (NullPointerException e) {
                    cacheFiles = null;
                    Logger.d("Cache files is null.");
                }
                // This method returns true on every path it can finish on, so onNext receives true
                // even when some files were not removed.
                return true;
            }

            @Override
            public void onNext(Boolean aBoolean) {
                // The callback is optional and a null one is skipped. In the usual Rx order onNext
                // comes before onComplete, so the callback runs while the progress dialog is still
                // showing.
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onComplete() {
                smProgressDialog.dismiss();
            }
        }.execute();
    }

    //====================================================================================
    //===========================cache===================================================
    //====================================================================================

    public void getOtherUserInfo(String otherUid, String flgUid, Observable<String> observable, SimpleSubscriber<UserSystem> subscriber) {
        // This is the pattern every cache method below follows. With no observable, one that only
        // errors with SmCacheException("没有数据") is handed in with the flag set to false. With an
        // observable, its string is awaited first and then handed in through Observable.just(s) with the flag
        // set to true. Both branches must build the key from the same arguments in the same order,
        // or the stored entry and the later lookup will not match.
        if (observable == null) {
            // The key group is otherUid with flgUid. With evict false, RxCache serves the stored
            // entry for that pair and falls back to this loader only on a miss, so a miss reaches
            // the subscriber as this SmCacheException.
            observable = Observable.error(new SmCacheException("没有数据"));
            // Like the other branch, this binds to the subscriber's lifecycle object and adds an
            // extra main-thread step.
            cacheInterface.getOtherUser(observable, new DynamicKeyGroup(otherUid, flgUid), new EvictDynamicKeyGroup(false))
                    .compose(RetrofitManager.<UserSystem>rxTransformer(subscriber.getBindLifeObject(), UserSystem.class)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(subscriber);
        } else {
            // This first rxTransformer works on the raw string and is bound to the subscriber's
            // lifecycle object. Only the later cache call produces the typed UserSystem.
            observable.compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(subscriber) {
                        @Override
                        public void onNext(String s) {
                            // Evict true drops the stored entry for the pair, so the new string s
                            // replaces it and then flows on as the result. A failed network call
                            // never reaches onNext, so the old entry stays.
                            cacheInterface.getOtherUser(Observable.just(s), new DynamicKeyGroup(otherUid, flgUid), new EvictDynamicKeyGroup(true))
                                    .compose(RetrofitManager.<UserSystem>rxTransformer(subscriber.getBindLifeObject(), UserSystem.class)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(subscriber);
                        }
                    });
        }
    }

    /**
     * Stores one self-test entry per questionType; for example, type 3 is stored under "3". Unlike
     * getOtherUserInfo, neither branch here adds an observeOn step.
     */
    public void getMainSelfTestData(Observable<String> observable, int questionType, SimpleSubscriber<SelfTestMainJson> subscriber) {
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            cacheInterface.getMainSelfTestData(observable, new DynamicKey(String.valueOf(questionType)), new EvictDynamicKey(false))
                    .compose(RetrofitManager.<SelfTestMainJson>rxTransformer(subscriber.getBindLifeObject(), SelfTestMainJson.class))
                    .subscribe(subscriber);
        } else {
            // The network string is awaited before the cache is touched. A network error therefore
            // ends here and never evicts the stored self-test entry.
            observable.compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(subscriber) {
                        @Override
                        public void onNext(String s) {
                            // String.valueOf(questionType) matches the read branch's key exactly,
                            // which the lookup needs to find this entry.
                            cacheInterface.getMainSelfTestData(Observable.just(s), new DynamicKey(String.valueOf(questionType)), new EvictDynamicKey(true))
                                    .compose(RetrofitManager.<SelfTestMainJson>rxTransformer(subscriber.getBindLifeObject(), SelfTestMainJson.class))
                                    .subscribe(subscriber);
                        }
                    });
        }
    }


    /**
     * Only the first page goes through the cache; later pages are parsed straight from the network
     * and never stored. The cached entry is keyed by uid alone, so page 0 for uid 42 lives under
     * "42".
     */
    public void getMainFreeTest(int uid, int page, Observable<String> observable, SimpleSubscriber<MainTestViewJson> subscriber) {
        if (page > 0) {
            // The typed rxTransformer applies directly to the network strings, so page 2 never
            // touches RxCache. This branch requires a non-null observable, because compose is
            // called on it directly.
            observable.compose(RetrofitManager.<MainTestViewJson>rxTransformer(subscriber.getBindLifeObject(), MainTestViewJson.class)).subscribe(subscriber);
        } else {
            // Page zero or below reaches this point. A negative page is keyed the same way as
            // zero, by uid only.
            if (observable == null) {
                observable = Observable.error(new SmCacheException("没有数据"));
                cacheInterface.getMainFreeTest(observable, new DynamicKey(String.valueOf(uid)), new EvictDynamicKey(false))
                        .compose(RetrofitManager.<MainTestViewJson>rxTransformer(subscriber.getBindLifeObject(), MainTestViewJson.class)).subscribe(subscriber);
            } else {
                observable.compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()))
                        .subscribe(new SimpleSubscriber<String>(subscriber) {
                            @Override
                            public void onNext(String s) {
                                cacheInterface.getMainFreeTest(Observable.just(s), new DynamicKey(String.valueOf(uid)), new EvictDynamicKey(true))
                                        .compose(RetrofitManager.<MainTestViewJson>rxTransformer(subscriber.getBindLifeObject(), MainTestViewJson.class)).subscribe(subscriber);
                            }
                        });
            }
        }
    }


    /**
     * Pages above zero skip the cache, while page zero or below is stored and read under
     * DynamicKey(page). The local transformer runs after RxCache, so the entry holds the raw
     * string and the parsing below is repeated on every read.
     */
    public void getQuestionAndAd(Observable<String> observable, int page, SimpleSubscriber<HomeQuesAndAdJson> subscriber) {
        ObservableTransformer<String, HomeQuesAndAdJson> transformer = new ObservableTransformer<String, HomeQuesAndAdJson>() {
            @Override
            public ObservableSource<HomeQuesAndAdJson> apply(Observable<String> upstream) {
                return upstream.map(new io.reactivex.functions.Function<String, HomeQuesAndAdJson>() {

                    @Override
                    public HomeQuesAndAdJson apply(@io.reactivex.annotations.NonNull String str) throws Exception {
                        // Gson returns null for an empty string. Here that null becomes a
                        // ReturnJsonCodeException, so the subscriber gets an error rather than an
                        // empty object.
                        HomeQuesAndAdJson questionAndAd = GsonSingleton.getInstance().fromJson(str, HomeQuesAndAdJson.class);
                        if (questionAndAd == null) {
                            throw new ReturnJsonCodeException("加载失败");
                        } else {
                            // The top, list and questype fields each hold JSON text of their own.
                            // Each is parsed again into a typed list and set back on the object,
                            // and a null field gives a null list.
                            questionAndAd.setTopList(GsonSingleton.getInstance().fromJson(questionAndAd.getTop(), new TypeToken<List<Smmaintip>>() {
                            }.getType()));
                            questionAndAd.setQuesList(GsonSingleton.getInstance().fromJson(questionAndAd.getList(), new TypeToken<List<SmAskQuestionJson>>() {
                            }.getType()));
                            questionAndAd.setAskTypeList(GsonSingleton.getInstance().fromJson(questionAndAd.getQuestype(), new TypeToken<List<MainAskTypeJson>>() {
                            }.getType()));
                        }
                        return questionAndAd;
                    }
                }).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()));
            }
        };
        if (page > 0) {
            // This path needs a non-null observable. The raw response goes through the same
            // parsing transformer and is never stored.
            observable.compose(transformer).subscribe(subscriber);
        } else if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            // DynamicKey takes page as an object here, not String.valueOf(page). The write branch
            // uses the same form, so the read and write keys stay equal.
            cacheInterface.getQuestionAndAd(observable, new DynamicKey(page), new EvictDynamicKey(false))
                    .compose(transformer).subscribe(subscriber);
        } else {
            observable.compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(subscriber) {
                        @Override
                        public void onNext(String s) {
                            // Only page zero or below can reach this write, because pages above
                            // zero took the first branch.
                            cacheInterface.getQuestionAndAd(Observable.just(s), new DynamicKey(page), new EvictDynamicKey(true))
                                    .compose(transformer).subscribe(subscriber);
                        }
                    });
        }
    }

    /**
     * Stores one ranking entry under the fixed key "0". Every call shares it, and each network
     * read overwrites it for all callers.
     */
    public void getTotalRankings(Observable<String> observable, SimpleSubscriber<List<TotalRank>> subscriber) {
        ObservableTransformer<String, List<TotalRank>> transformer = new ObservableTransformer<String, List<TotalRank>>() {
            @Override
            public ObservableSource<List<TotalRank>> apply(Observable<String> upstream) {
                return upstream.map(new io.reactivex.functions.Function<String, List<TotalRank>>() {

                    @Override
                    public List<TotalRank> apply(@io.reactivex.annotations.NonNull String str) throws Exception {
                        List<TotalRank> listTotalRank;
                        try {
                            // Any exception from Gson, such as one for malformed JSON, is printed
                            // and replaced with ReturnJsonCodeException("没有数据"). The subscriber
                            // therefore sees a single error type for bad data.
                            listTotalRank = GsonSingleton.getInstance().fromJson(str, new TypeToken<List<TotalRank>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new ReturnJsonCodeException("没有数据");
                        }
                        return listTotalRank;
                    }
                }).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()));
            }
        };
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            cacheInterface.getTotalRankings(observable, new DynamicKey("0"), new EvictDynamicKey(false))
                    .compose(transformer).subscribe(subscriber);
        } else {
            observable.compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(subscriber) {
                        @Override
                        public void onNext(String s) {
                            // The parsing transformer runs after the write, so a body that fails
                            // to parse is still stored under "0" and fails again on each cached
                            // read.
                            cacheInterface.getTotalRankings(Observable.just(s), new DynamicKey("0"), new EvictDynamicKey(true))
                                    .compose(transformer).subscribe(subscriber);
                        }
                    });
        }
    }

    /**
     * Follows the same flow as getTotalRankings, with its own provider method and the same fixed
     * key "0".
     */
    public void getWeekRankings(Observable<String> observable, SimpleSubscriber<List<TotalRank>> subscriber) {
        ObservableTransformer<String, List<TotalRank>> transformer = new ObservableTransformer<String, List<TotalRank>>() {
            @Override
            public ObservableSource<List<TotalRank>> apply(Observable<String> upstream) {
                return upstream.map(new io.reactivex.functions.Function<String, List<TotalRank>>() {

                    @Override
                    public List<TotalRank> apply(@io.reactivex.annotations.NonNull String str) throws Exception {
                        List<TotalRank> listTotalRank;
                        try {
                            listTotalRank = GsonSingleton.getInstance().fromJson(str, new TypeToken<List<TotalRank>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // As in getTotalRankings, parse failures become one
                            // ReturnJsonCodeException, so callers handle both ranking kinds the
                            // same way.
                            throw new ReturnJsonCodeException("没有数据");
                        }
                        return listTotalRank;
                    }
                }).compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()));
            }
        };
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            cacheInterface.getWeekRankings(observable, new DynamicKey("0"), new EvictDynamicKey(false))
                    .compose(transformer).subscribe(subscriber);
        } else {
            observable.compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(subscriber) {
                        @Override
                        public void onNext(String s) {
                            cacheInterface.getWeekRankings(Observable.just(s), new DynamicKey("0"), new EvictDynamicKey(true))
                                    .compose(transformer).subscribe(subscriber);
                        }
                    });
        }
    }

    /**
     * Point history is cached per user, type and page, so writing page 2 never overwrites page 1
     * of the same type.
     */
    public void getPointHistory(Observable<String> observable, final int appUserId, int type, int page, SimpleSubscriber<List<PointHistory>> subscriber) {
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            // The key combines appUserId with type and page joined by "&". For example, type 2 and
            // page 1 give "2&1".
            cacheInterface.getPointHistory(observable, new DynamicKeyGroup(String.valueOf(appUserId), type + "&" + page), new EvictDynamicKeyGroup(false))
                    .compose(RetrofitManager.<List<PointHistory>>rxTransformer(subscriber.getBindLifeObject(), (new TypeToken<List<PointHistory>>() {
                    }).getType())).subscribe(subscriber);
        } else {
            observable.compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(subscriber) {
                        @Override
                        public void onNext(String s) {
                            // The write key repeats the read branch's expression, so the same
                            // arguments produce the same group string.
                            cacheInterface.getPointHistory(Observable.just(s), new DynamicKeyGroup(String.valueOf(appUserId), type + "&" + page), new EvictDynamicKeyGroup(true))
                                    .compose(RetrofitManager.<List<PointHistory>>rxTransformer(subscriber.getBindLifeObject(), (new TypeToken<List<PointHistory>>() {
                                    }).getType())).subscribe(subscriber);
                        }
                    });
        }
    }

    /**
     * Messages are cached per user and page. The group string repeats appUserId, so user 7 on page
     * 3 gives key "7" with group "7&3".
     */
    public void getMessages(int appUserId, int page, Observable<String> observable, SimpleSubscriber<List<SmMessage>> subscriber) {
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            cacheInterface.getMessages(observable, new DynamicKeyGroup(String.valueOf(appUserId), appUserId + "&" + page), new EvictDynamicKeyGroup(false))
                    .compose(RetrofitManager.<List<SmMessage>>rxTransformer(subscriber.getBindLifeObject(), (new TypeToken<List<SmMessage>>() {
                    }).getType())).subscribe(subscriber);
        } else {
            observable.compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(subscriber) {
                        @Override
                        public void onNext(String s) {
                            cacheInterface.getMessages(Observable.just(s), new DynamicKeyGroup(String.valueOf(appUserId), appUserId + "&" + page), new EvictDynamicKeyGroup(true))
                                    .compose(RetrofitManager.<List<SmMessage>>rxTransformer(subscriber.getBindLifeObject(), (new TypeToken<List<SmMessage>>() {
                                    }).getType())).subscribe(subscriber);
                        }
                    });
        }
    }

    /**
     * Keeps one stored list per user. The method takes no page, so a network read replaces that
     * user's whole entry.
     */
    public void getMorePayTest(Observable<String> observable, int appUserId, SimpleSubscriber<List<SmPayTest>> subscriber) {
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            // The TypeToken carries the generic List<SmPayTest> type, which a plain class literal
            // cannot express, for the typed rxTransformer overload to use.
            cacheInterface.getMorePayTest(observable, new DynamicKey(String.valueOf(appUserId)), new EvictDynamicKey(false))
                    .compose(RetrofitManager.<List<SmPayTest>>rxTransformer(subscriber.getBindLifeObject(), (new TypeToken<List<SmPayTest>>() {
                    }).getType())).subscribe(subscriber);
        } else {
            observable.compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(subscriber) {
                        @Override
                        public void onNext(String s) {
                            cacheInterface.getMorePayTest(Observable.just(s), new DynamicKey(String.valueOf(appUserId)), new EvictDynamicKey(true))
                                    .compose(RetrofitManager.<List<SmPayTest>>rxTransformer(subscriber.getBindLifeObject(), (new TypeToken<List<SmPayTest>>() {
                                    }).getType())).subscribe(subscriber);
                        }
                    });
        }
    }

    /**
     * Entries are keyed by item alone; for example, item 5 is stored under "5".
     */
    public void selfTestingForFiveData(Observable<String> observable, int item, SimpleSubscriber<List<SmAskQuestionJson>> subscriber) {
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            cacheInterface.selfTestingForFiveData(observable, new DynamicKey(String.valueOf(item)), new EvictDynamicKey(false))
                    .compose(RetrofitManager.<List<SmAskQuestionJson>>rxTransformer(subscriber.getBindLifeObject(), (new TypeToken<List<SmAskQuestionJson>>() {
                    }).getType())).subscribe(subscriber);
        } else {
            observable.compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(subscriber) {
                        @Override
                        public void onNext(String s) {
                            cacheInterface.selfTestingForFiveData(Observable.just(s), new DynamicKey(String.valueOf(item)), new EvictDynamicKey(true))
                                    .compose(RetrofitManager.<List<SmAskQuestionJson>>rxTransformer(subscriber.getBindLifeObject(), (new TypeToken<List<SmAskQuestionJson>>() {
                                    }).getType())).subscribe(subscriber);
                        }
                    });
        }
    }

    /**
     * Keyed by uid with type as the group, so uid 9 with type 2 reads "9" with "2". Different
     * types for one uid keep separate entries.
     */
    public void getMainInfoList(Observable<String> observable, int uid, int type, SimpleSubscriber<List<SmAskQuestionJson>> subscriber) {
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            cacheInterface.getMainInfoList(observable, new DynamicKeyGroup(String.valueOf(uid), String.valueOf(type)), new EvictDynamicKeyGroup(false))
                    .compose(RetrofitManager.<List<SmAskQuestionJson>>rxTransformer(subscriber.getBindLifeObject(), (new TypeToken<List<SmAskQuestionJson>>() {
                    }).getType())).subscribe(subscriber);
        } else {
            observable.compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(subscriber) {
                        @Override
                        public void onNext(String s) {
                            cacheInterface.getMainInfoList(Observable.just(s), new DynamicKeyGroup(String.valueOf(uid), String.valueOf(type)), new EvictDynamicKeyGroup(true))
                                    .compose(RetrofitManager.<List<SmAskQuestionJson>>rxTransformer(subscriber.getBindLifeObject(), (new TypeToken<List<SmAskQuestionJson>>() {
                                    }).getType())).subscribe(subscriber);
                        }
                    });
        }
    }

    /**
     * uid and qid are joined with "&" into the key, and page becomes the group, so uid 5, qid 12
     * and page 1 give "5&12" and "1". String.valueOf returns the joined string unchanged.
     */
    public void getStarsignTarotReplys(Observable<String> observable, int uid, int qid, int page, SimpleSubscriber<List<SmAskReplyJson>> subscriber) {
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            cacheInterface.getStarsignTarotReplys(observable, new DynamicKeyGroup(String.valueOf(uid + "&" + qid), String.valueOf(page)), new EvictDynamicKeyGroup(false))
                    .compose(RetrofitManager.<List<SmAskReplyJson>>rxTransformer(subscriber.getBindLifeObject(), (new TypeToken<List<SmAskReplyJson>>() {
                    }).getType())).subscribe(subscriber);
        } else {
            observable.compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(subscriber) {
                        @Override
                        public void onNext(String s) {
                            cacheInterface.getStarsignTarotReplys(Observable.just(s), new DynamicKeyGroup(String.valueOf(uid + "&" + qid), String.valueOf(page)), new EvictDynamicKeyGroup(true))
                                    .compose(RetrofitManager.<List<SmAskReplyJson>>rxTransformer(subscriber.getBindLifeObject(), (new TypeToken<List<SmAskReplyJson>>() {
                                    }).getType())).subscribe(subscriber);
                        }
                    });
        }
    }

    /**
     * Keyed the same way as getStarsignTarotReplys but through its own provider method. The typed
     * result is a single SmAskQuestionJson, not a list.
     */
    public void getStarsignTarotDetailAndReplys(Observable<String> observable, int uid, int qid, int page, SimpleSubscriber<SmAskQuestionJson> subscriber) {
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            cacheInterface.getStarsignTarotDetailAndReplys(observable, new DynamicKeyGroup(String.valueOf(uid + "&" + qid), String.valueOf(page)), new EvictDynamicKeyGroup(false))
                    .compose(RetrofitManager.<SmAskQuestionJson>rxTransformer(subscriber.getBindLifeObject(), (new TypeToken<SmAskQuestionJson>() {
                    }).getType())).subscribe(subscriber);
        } else {
            observable.compose(RetrofitManager.rxTransformer(subscriber.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(subscriber) {
                        @Override
                        public void onNext(String s) {
                            cacheInterface.getStarsignTarotDetailAndReplys(Observable.just(s), new DynamicKeyGroup(String.valueOf(uid + "&" + qid), String.valueOf(page)), new EvictDynamicKeyGroup(true))
                                    .compose(RetrofitManager.<SmAskQuestionJson>rxTransformer(subscriber.getBindLifeObject(), (new TypeToken<SmAskQuestionJson>() {
                                    }).getType())).subscribe(subscriber);
                        }
                    });
        }
    }


    /**
     * The cached string is first read as a ReturnJson, and its content field is then parsed again
     * into SocialMainJson. The entry itself holds the raw string, keyed by uid with index.
     */
    public void getSocialMainList(Observable<String> observable, int uid, int index, ResultUICallback<SocialMainJson> resultUICallback) {
        ObservableTransformer<String, SocialMainJson> transformer = new ObservableTransformer<String, SocialMainJson>() {
            @Override
            public ObservableSource<SocialMainJson> apply(Observable<String> upstream) {
                // The typed rxTransformer reads the envelope, and the map then unwraps getContent.
                // A null parse result, for example from empty content, becomes
                // ReturnJsonCodeException("加载失败").
                return upstream.compose(RetrofitManager.<ReturnJson>rxTransformer(resultUICallback.getBindLifeObject(), ReturnJson.class)).map(new io.reactivex.functions.Function<ReturnJson, SocialMainJson>() {

                    @Override
                    public SocialMainJson apply(@io.reactivex.annotations.NonNull ReturnJson returnJson) throws Exception {
                        SocialMainJson json = GsonSingleton.getInstance().fromJson(returnJson.getContent(), SocialMainJson.class);
                        if (json == null) {
                            throw new ReturnJsonCodeException("加载失败");
                        }
                        return json;
                    }
                }).compose(RetrofitManager.rxTransformer(resultUICallback.getBindLifeObject()));
            }
        };
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            cacheInterface.getSocialMainList(observable, new DynamicKeyGroup(String.valueOf(uid), String.valueOf(index)), new EvictDynamicKeyGroup(false))
                    .compose(transformer).subscribe(resultUICallback);
        } else {
            observable.compose(RetrofitManager.rxTransformer(resultUICallback.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(resultUICallback) {
                        @Override
                        public void onNext(String s) {
                            cacheInterface.getSocialMainList(Observable.just(s), new DynamicKeyGroup(String.valueOf(uid), String.valueOf(index)), new EvictDynamicKeyGroup(true))
                                    .compose(transformer).subscribe(resultUICallback);
                        }
                    });
        }
    }

    /**
     * The provider's string is typed as a list of SocialJson for a list callback, keyed by uid
     * with index as in the read branch.
     */
    public void getSocialPageList(Observable<String> observable, int uid, int index, ResultListUICallback<List<SocialJson>> resultListUICallback) {
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            cacheInterface.getSocialMainList(observable, new DynamicKeyGroup(String.valueOf(uid), String.valueOf(index)), new EvictDynamicKeyGroup(false))
                    .compose(RetrofitManager.<List<SocialJson>>rxTransformer(resultListUICallback.getBindLifeObject(), new TypeToken<List<SocialJson>>() {
                    }.getType())).subscribe(resultListUICallback);
        } else {
            observable.compose(RetrofitManager.rxTransformer(resultListUICallback.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(resultListUICallback) {
                        @Override
                        public void onNext(String s) {
                            cacheInterface.getSocialMainList(Observable.just(s), new DynamicKeyGroup(String.valueOf(uid), String.valueOf(index)), new EvictDynamicKeyGroup(true))
                                    .compose(RetrofitManager.<List<SocialJson>>rxTransformer(resultListUICallback.getBindLifeObject(), new TypeToken<List<SocialJson>>() {
                                    }.getType())).subscribe(resultListUICallback);
                        }
                    });
        }

    }

    /**
     * Keyed by did with index as the group; for example, did 30 and index 2 give "30" and "2".
     */
    public void getDynamicsReplylist(Observable<String> observable, int did, int index, ResultListUICallback<SmSocialDetailJson> resultListUICallback) {
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            cacheInterface.getDynamicsReplylist(observable, new DynamicKeyGroup(String.valueOf(did), String.valueOf(index)), new EvictDynamicKeyGroup(false))
                    .compose(RetrofitManager.<SmSocialDetailJson>rxTransformer(resultListUICallback.getBindLifeObject(), new TypeToken<SmSocialDetailJson>() {
                    }.getType())).subscribe(resultListUICallback);
        } else {
            observable.compose(RetrofitManager.rxTransformer(resultListUICallback.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(resultListUICallback) {
                        @Override
                        public void onNext(String s) {
                            cacheInterface.getDynamicsReplylist(Observable.just(s), new DynamicKeyGroup(String.valueOf(did), String.valueOf(index)), new EvictDynamicKeyGroup(true))
                                    .compose(RetrofitManager.<SmSocialDetailJson>rxTransformer(resultListUICallback.getBindLifeObject(), new TypeToken<SmSocialDetailJson>() {
                                    }.getType())).subscribe(resultListUICallback);
                        }
                    });
        }
    }

    /**
     * Each word is its own key, so two different words never share an entry. The word is used
     * exactly as passed.
     */
    public void getDynamicsWordDetail(Observable<String> observable, String word, ResultUICallback<SmSocialTopicJson> resultUICallback) {
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            cacheInterface.getDynamicsWordDetail(observable, new DynamicKey(word), new EvictDynamicKey(false))
                    .compose(RetrofitManager.<SmSocialTopicJson>rxTransformer(resultUICallback.getBindLifeObject(), new TypeToken<SmSocialTopicJson>() {
                    }.getType())).subscribe(resultUICallback);
        } else {
            observable.compose(RetrofitManager.rxTransformer(resultUICallback.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(resultUICallback) {
                        @Override
                        public void onNext(String s) {
                            cacheInterface.getDynamicsWordDetail(Observable.just(s), new DynamicKey(word), new EvictDynamicKey(true))
                                    .compose(RetrofitManager.<SmSocialTopicJson>rxTransformer(resultUICallback.getBindLifeObject(), new TypeToken<SmSocialTopicJson>() {
                                    }.getType())).subscribe(resultUICallback);
                        }
                    });
        }
    }

    /**
     * The key is a fixed literal that takes no arguments. All callers share one stored topic list,
     * and any network read replaces it.
     */
    public void getDynamicsWordList(Observable<String> observable, ResultListUICallback<List<SmSocialTopicItemJson>> resultListUICallback) {
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            cacheInterface.getDynamicsWordList(observable, new DynamicKey("11111"), new EvictDynamicKey(false))
                    .compose(RetrofitManager.<List<SmSocialTopicItemJson>>rxTransformer(resultListUICallback.getBindLifeObject(), new TypeToken<List<SmSocialTopicItemJson>>() {
                    }.getType())).subscribe(resultListUICallback);
        } else {
            observable.compose(RetrofitManager.rxTransformer(resultListUICallback.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(resultListUICallback) {
                        @Override
                        public void onNext(String s) {
                            cacheInterface.getDynamicsWordList(Observable.just(s), new DynamicKey("11111"), new EvictDynamicKey(true))
                                    .compose(RetrofitManager.<List<SmSocialTopicItemJson>>rxTransformer(resultListUICallback.getBindLifeObject(), new TypeToken<List<SmSocialTopicItemJson>>() {
                                    }.getType())).subscribe(resultListUICallback);
                        }
                    });
        }
    }

    /**
     * appUserId + "" and pageNo + "" give plain decimal strings, so user 3 on page 2 is stored as
     * "3" with "2".
     */
    public void getSelectionTest(Observable<String> observable, int appUserId, int pageNo, ResultUICallback<SelfTestMainJson> resultUICallback) {
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            cacheInterface.getSelectionTest(observable, new DynamicKeyGroup(appUserId + "", pageNo + ""), new EvictDynamicKeyGroup(false))
                    .compose(RetrofitManager.<SelfTestMainJson>rxTransformer(resultUICallback.getBindLifeObject(), new TypeToken<SelfTestMainJson>() {
                    }.getType())).subscribe(resultUICallback);
        } else {
            observable.compose(RetrofitManager.rxTransformer(resultUICallback.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(resultUICallback) {
                        @Override
                        public void onNext(String s) {
                            cacheInterface.getSelectionTest(Observable.just(s), new DynamicKeyGroup(appUserId + "", pageNo + ""), new EvictDynamicKeyGroup(true))
                                    .compose(RetrofitManager.<SelfTestMainJson>rxTransformer(resultUICallback.getBindLifeObject(), new TypeToken<SelfTestMainJson>() {
                                    }.getType())).subscribe(resultUICallback);
                        }
                    });
        }
    }

    /**
     * Keyed by user and payTestKind, so each user keeps one entry per kind and refreshing one kind
     * leaves the others as they are.
     */
    public void getMainFreeTestList(Observable<String> observable, int appUserId, int payTestKind, @org.jetbrains.annotations.NotNull ResultUICallback<MainTestViewJson> resultUICallback) {
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            cacheInterface.getMainFreeTestList(observable, new DynamicKeyGroup(appUserId + "", payTestKind + ""), new EvictDynamicKeyGroup(false))
                    .compose(RetrofitManager.<MainTestViewJson>rxTransformer(resultUICallback.getBindLifeObject(), new TypeToken<MainTestViewJson>() {
                    }.getType())).subscribe(resultUICallback);
        } else {
            observable.compose(RetrofitManager.rxTransformer(resultUICallback.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(resultUICallback) {
                        @Override
                        public void onNext(String s) {
                            cacheInterface.getMainFreeTestList(Observable.just(s), new DynamicKeyGroup(appUserId + "", payTestKind + ""), new EvictDynamicKeyGroup(true))
                                    .compose(RetrofitManager.<MainTestViewJson>rxTransformer(resultUICallback.getBindLifeObject(), new TypeToken<MainTestViewJson>() {
                                    }.getType())).subscribe(resultUICallback);
                        }
                    });
        }
    }

    /**
     * Cached per user and page, typed as a list of SmAskQuestionJson for a list callback.
     */
    public void getMainRingList(Observable<String> observable, int appUserId, int pageNo, ResultListUICallback<List<SmAskQuestionJson>> resultUICallback) {
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            cacheInterface.getMainRingList(observable, new DynamicKeyGroup(appUserId + "", pageNo + ""), new EvictDynamicKeyGroup(false))
                    .compose(RetrofitManager.<List<SmAskQuestionJson>>rxTransformer(resultUICallback.getBindLifeObject(), new TypeToken<List<SmAskQuestionJson>>() {
                    }.getType())).subscribe(resultUICallback);
        } else {
            observable.compose(RetrofitManager.rxTransformer(resultUICallback.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(resultUICallback) {
                        @Override
                        public void onNext(String s) {
                            // The group is written as "" + pageNo here and as pageNo + "" in the
                            // read branch. Both give the same string, such as "4" for page 4, so
                            // lookups still find the entry written here.
                            cacheInterface.getMainRingList(Observable.just(s), new DynamicKeyGroup(appUserId + "", "" + pageNo), new EvictDynamicKeyGroup(true))
                                    .compose(RetrofitManager.<List<SmAskQuestionJson>>rxTransformer(resultUICallback.getBindLifeObject(), new TypeToken<List<SmAskQuestionJson>>() {
                                    }.getType())).subscribe(resultUICallback);
                        }
                    });
        }
    }

    /**
     * User points are cached per userId and page, so each page is refreshed and read on its own.
     */
    public void getUserPointlist(Observable<String> observable, int userId, int page, ResultListUICallback<List<SmUserPointJson>> resultListUICallback) {
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            cacheInterface.getUserPointlist(observable, new DynamicKeyGroup(userId + "", page + ""), new EvictDynamicKeyGroup(false))
                    .compose(RetrofitManager.<List<SmUserPointJson>>rxTransformer(resultListUICallback.getBindLifeObject(), new TypeToken<List<SmUserPointJson>>() {
                    }.getType())).subscribe(resultListUICallback);
        } else {
            observable.compose(RetrofitManager.rxTransformer(resultListUICallback.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(resultListUICallback) {
                        @Override
                        public void onNext(String s) {
                            cacheInterface.getUserPointlist(Observable.just(s), new DynamicKeyGroup(userId + "", page + ""), new EvictDynamicKeyGroup(true))
                                    .compose(RetrofitManager.<List<SmUserPointJson>>rxTransformer(resultListUICallback.getBindLifeObject(), new TypeToken<List<SmUserPointJson>>() {
                                    }.getType())).subscribe(resultListUICallback);
                        }
                    });
        }
    }

    /**
     * Caches a single dynamic post keyed by did alone; for example, did 88 is stored under "88".
     * There is no page, so a refresh replaces the whole entry.
     */
    public void getSocialDetail(Observable<String> observable,int did, ResultUICallback<SocialJson> resultUICallback){
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            cacheInterface.getSocialDetail(observable, new DynamicKey(did + ""), new EvictDynamicKey(false))
                    .compose(RetrofitManager.<SocialJson>rxTransformer(resultUICallback.getBindLifeObject(), new TypeToken<SocialJson>() {
                    }.getType())).subscribe(resultUICallback);
        } else {
            observable.compose(RetrofitManager.rxTransformer(resultUICallback.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(resultUICallback) {
                        @Override
                        public void onNext(String s) {
                            cacheInterface.getSocialDetail(Observable.just(s), new DynamicKey(did + ""), new EvictDynamicKey(true))
                                    .compose(RetrofitManager.<SocialJson>rxTransformer(resultUICallback.getBindLifeObject(), new TypeToken<SocialJson>() {
                                    }.getType())).subscribe(resultUICallback);
                        }
                    });
        }
    }

    /**
     * Cached per userId and page like getUserPointlist, but through getFootList and typed as a
     * list of SmAskQuestionJson.
     */
    public void getFootList(Observable<String> observable,int userId,int page, ResultListUICallback<List<SmAskQuestionJson>> resultUICallback ){
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            cacheInterface.getFootList(observable, new DynamicKeyGroup(userId + "", page + ""), new EvictDynamicKeyGroup(false))
                    .compose(RetrofitManager.<List<SmAskQuestionJson>>rxTransformer(resultUICallback.getBindLifeObject(), new TypeToken<List<SmAskQuestionJson>>() {
                    }.getType())).subscribe(resultUICallback);
        } else {
            observable.compose(RetrofitManager.rxTransformer(resultUICallback.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(resultUICallback) {
                        @Override
                        public void onNext(String s) {
                            cacheInterface.getFootList(Observable.just(s), new DynamicKeyGroup(userId + "", page + ""), new EvictDynamicKeyGroup(true))
                                    .compose(RetrofitManager.<List<SmAskQuestionJson>>rxTransformer(resultUICallback.getBindLifeObject(), new TypeToken<List<SmAskQuestionJson>>() {
                                    }.getType())).subscribe(resultUICallback);
                        }
                    });
        }
    }



    /**
     * page and starType share the group string, joined by "&". Page 2 with starType 1 is stored as
     * appUserId with "2&1", and another starType for the same page gets a separate entry.
     */
    public void getMyFavorites(Observable<String> observable,int appUserId,int page,int starType, ResultListUICallback<List<SmAskQuestionJson>> resultUICallback ){
        if (observable == null) {
            observable = Observable.error(new SmCacheException("没有数据"));
            cacheInterface.getMyFavorites(observable, new DynamicKeyGroup(appUserId + "", page + "&"+starType), new EvictDynamicKeyGroup(false))
                    .compose(RetrofitManager.<List<SmAskQuestionJson>>rxTransformer(resultUICallback.getBindLifeObject(), new TypeToken<List<SmAskQuestionJson>>() {
                    }.getType())).subscribe(resultUICallback);
        } else {
            observable.compose(RetrofitManager.rxTransformer(resultUICallback.getBindLifeObject()))
                    .subscribe(new SimpleSubscriber<String>(resultUICallback) {
                        @Override
                        public void onNext(String s) {
                            cacheInterface.getMyFavorites(Observable.just(s), new DynamicKeyGroup(appUserId + "", page + "&"+starType), new EvictDynamicKeyGroup(true))
                                    .compose(RetrofitManager.<List<SmAskQuestionJson>>rxTransformer(resultUICallback.getBindLifeObject(), new TypeToken<List<SmAskQuestionJson>>() {
                                    }.getType())).subscribe(resultUICallback);
                        }
                    });
        }
    }
}
