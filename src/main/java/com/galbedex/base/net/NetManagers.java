/*
 * Lazily builds and caches one instance per string key for the app's network service objects, all
 * kept in a single static ArrayMap. Each getter looks up its key, casts the stored value to its
 * declared type, and on a miss constructs the concrete class and stores it, so later calls return
 * that same object. clearAll empties the map, after which the next call to any getter builds a
 * fresh instance. Because every getter casts what it finds, each key must only ever hold objects
 * of one type.
 */
package com.galbedex.base.net;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.galbedex.base.net.http.FileUploader;
import com.galbedex.base.net.http.NetCheckUtil;
import com.galbedex.base.net.remote.ArtworkUploader;
import com.galbedex.base.net.remote.ArtworkUploaderImpl;
import com.galbedex.base.net.remote.ServerApi;
import com.galbedex.base.net.remote.ServerApiImpl;
import com.galbedex.base.net.retrofit.impl.GetModeImpl;
import com.galbedex.base.net.retrofit.impl.GetModel;
import com.galbedex.base.net.retrofit.impl.PostModel;
import com.galbedex.base.net.retrofit.impl.PostModelImpl;
import com.galbedex.base.net.service.AccountQuery;
import com.galbedex.base.net.service.CredentialPoster;
import com.galbedex.base.net.service.HuangliCache;
import com.galbedex.base.net.service.IdCountRequest;
import com.galbedex.base.net.service.IntDataRequest;
import com.galbedex.base.net.service.IntRequestBatch;
import com.galbedex.base.net.service.MultiRequest;
import com.galbedex.base.net.service.TestUserApi;
import com.galbedex.base.net.impl.AccountAuthRequester;
import com.galbedex.base.net.impl.AccountListLoader;
import com.galbedex.base.net.impl.AskQuestionRequester;
import com.galbedex.base.net.impl.CustomFortuneRequester;
import com.galbedex.base.net.impl.FavoriteRequester;
import com.galbedex.base.net.impl.HuangliRepository;
import com.galbedex.base.net.impl.NewsListRequester;
import com.galbedex.base.net.impl.TestUserRequester;

import java.util.Map;

public class NetManagers {
    /**
     * Private cache keys; each getter uses its own, because two getters sharing a key could throw
     * ClassCastException on the second cast.
     */
    private final static String USER_MANAGER = "UserManager";
    private final static String ACCOUNT_MANAGER = "AccountManager";
    private final static String NET_CHECK_UTIL = "NetCheckUtil";
    private final static String POST_OBJECT = "PostObject";
    private final static String FILE_HTTP_MANAGER = "FileHttpManager";
    private final static String HTTP_CLIENT_UTIL = "HttpClientUtil";
    private final static String GET_MODE_IMPL = "getModeImpl";
    /**
     * Public keys, visible to other code; the matching getters use them both to read and to store.
     */
    public static final String STARSIGN_TAROT_MANAGER = "StarsignTarotManager";
    public static final String MY_FAVORITE_MANAGER = "MyFavoriteManager";
    public static final String CUSTOM_FORTUNE_MANAGER = "CustomFortuneManager";
    public static final String INFORMATION_MANAGER = "InformationManager";
    public static final String TEST_USER_MANAGER = "TestUserManager";
    public static final String HUANGLI_MANAGER = "HuangliManager";

    /** 按键缓存的单例实例 */
    private static final Map cache = new ArrayMap<>();

    /**
     * Declared as the GetModeImpl type but filled with a GetModel, the class created on a miss.
     */
    public static GetModeImpl getModeImpl() {
        GetModeImpl instance = (GetModeImpl) cache.get(GET_MODE_IMPL);
        if (instance == null) {
            instance = new GetModel();
            cache.put(GET_MODE_IMPL, instance);
        }
        return instance;
    }

    public static ServerApi getPostObject() {
        ServerApi instance = (ServerApi) cache.get(POST_OBJECT);
        if (instance == null) {
            instance = new ServerApiImpl();
            cache.put(POST_OBJECT, instance);
        }
        return instance;
    }

    public static PostModelImpl getPostModelImpl() {
        // The key is the interface's simple name, "PostModelImpl", not one of the constants above;
        // a constant with the same text would collide with it.
        PostModelImpl instance = (PostModelImpl) cache.get(PostModelImpl.class.getSimpleName());
        if (instance == null) {
            instance = new PostModel();
            cache.put(PostModelImpl.class.getSimpleName(), instance);
        }
        return instance;
    }

    public static ArtworkUploader getFileHttpManager() {
        ArtworkUploader instance = (ArtworkUploader) cache.get(FILE_HTTP_MANAGER);
        if (instance == null) {
            instance = new ArtworkUploaderImpl();
            cache.put(FILE_HTTP_MANAGER, instance);
        }
        return instance;
    }

    /**
     * Returns the AccountQuery cached under "AccountManager", creating an AccountListLoader on
     * first use.
     */
    public static AccountQuery getAccountManager() {
        AccountQuery instance = (AccountQuery) cache.get(ACCOUNT_MANAGER);
        if (instance == null) {
            instance = new AccountListLoader();
            cache.put(ACCOUNT_MANAGER, instance);
        }
        return instance;
    }

    /**
     * The "UserManager" key holds an AccountAuthRequester typed as CredentialPoster.
     */
    public static CredentialPoster getUserManager() {
        CredentialPoster instance = (CredentialPoster) cache.get(USER_MANAGER);
        if (instance == null) {
            instance = new AccountAuthRequester();
            cache.put(USER_MANAGER, instance);
        }
        return instance;
    }

    /**
     * Drops every cached instance; references callers already hold are unaffected, but each getter
     * constructs a new object on its next call.
     */
    public static void clearAll() {
        cache.clear();
    }

    /**
     * Same lookup-or-create pattern, creating an AskQuestionRequester typed as MultiRequest.
     */
    public static MultiRequest getStarsignTarotManager() {
        MultiRequest manager = (MultiRequest) cache
                .get(STARSIGN_TAROT_MANAGER);
        if (manager == null) {
            manager = new AskQuestionRequester();
            cache.put(STARSIGN_TAROT_MANAGER, manager);
        }
        return manager;
    }

    /**
     * FavoriteRequester, exposed as IntRequestBatch, under MY_FAVORITE_MANAGER.
     */
    public static IntRequestBatch getMyFavoriteManager() {
        IntRequestBatch manager = (IntRequestBatch) cache
                .get(MY_FAVORITE_MANAGER);
        if (manager == null) {
            manager = new FavoriteRequester();
            cache.put(MY_FAVORITE_MANAGER, manager);
        }
        return manager;
    }

    public static IntDataRequest getCustomFortuneManager() {
        IntDataRequest manager = (IntDataRequest) cache
                .get(CUSTOM_FORTUNE_MANAGER);
        if (manager == null) {
            manager = new CustomFortuneRequester();
            cache.put(CUSTOM_FORTUNE_MANAGER, manager);
        }
        return manager;
    }

    /**
     * Returns a NewsListRequester through its IdCountRequest type, cached under
     * INFORMATION_MANAGER.
     */
    public static IdCountRequest getInformationManager() {
        IdCountRequest manager = (IdCountRequest) cache
                .get(INFORMATION_MANAGER);
        if (manager == null) {
            manager = new NewsListRequester();
            cache.put(INFORMATION_MANAGER, manager);
        }
        return manager;
    }

    public static TestUserApi getTestUserManager() {
        TestUserApi manager = (TestUserApi) cache.get(TEST_USER_MANAGER);
        if (manager == null) {
            manager = new TestUserRequester();
            cache.put(TEST_USER_MANAGER, manager);
        }
        return manager;
    }

    /**
     * Creates a HuangliRepository under the HUANGLI_MANAGER key on first use.
     */
    public static HuangliCache getHuangliManager() {
        HuangliCache manager = (HuangliCache) cache.get(HUANGLI_MANAGER);
        if (manager == null) {
            manager = new HuangliRepository();
            cache.put(HUANGLI_MANAGER, manager);
        }
        return manager;
    }

    /**
     * The context is used only when no FileUploader is cached; later calls ignore their argument
     * and return the instance built with the first context, until clearAll runs.
     */
    public static FileUploader getHttpClientUtil(Context context) {
        FileUploader httpClientUtil = (FileUploader) cache.get(HTTP_CLIENT_UTIL);
        if (httpClientUtil == null) {
            httpClientUtil = new FileUploader(context);
            cache.put(HTTP_CLIENT_UTIL, httpClientUtil);
        }
        return httpClientUtil;
    }

    /**
     * NetCheckUtil is both the key's name and the concrete class; a no-argument constructor builds
     * it on first use.
     */
    public static NetCheckUtil getNetCheckUtil() {
        NetCheckUtil netCheckUtil = (NetCheckUtil) cache.get(NET_CHECK_UTIL);
        if (netCheckUtil == null) {
            netCheckUtil = new NetCheckUtil();
            cache.put(NET_CHECK_UTIL, netCheckUtil);
        }
        return netCheckUtil;
    }
}
