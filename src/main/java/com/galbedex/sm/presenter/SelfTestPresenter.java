/*
 * Feeds a home information screen: headline news through loadZixunNews, and self-test data through
 * loadSelfTestMain. reloadSelfTestMain first shows SmDataProvider's data and, once that completes,
 * schedules loadSelfTestMain 200 ms later on a BackgroundTask2, so the network copy replaces it.
 * News arrives as a raw string and is parsed here with Gson, with a body shape that depends on
 * type. An empty body, "-1", or one that yields no non-empty list ends in _onFailure with a
 * message.
 */
package com.galbedex.sm.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.dao.entity.SelfTestMainJson;
import com.galbedex.base.dao.entity.ZixunToutiaoJson;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.net.http.BackgroundTask2;
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.sm.ui.view.HomeInfoView;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

public class SelfTestPresenter extends BasePresenter<HomeInfoView> {
    public void loadZixunNews(Context context, int position, final int type) {
        // type is used for parsing below and is also passed as the call's last argument.
        NetManagers.getInformationManager().requestByIdAndCount(context, position, new ApiCallback<String>(getView()) {
            @Override
            public void _onResponse(Call call, String data) throws IOException {
                handleNews(call, (String) data);
            }


            public void handleNews(Call call, String data) throws IOException {
                // An empty body and "-1" are both reported as a load failure.
                if (!TextUtils.isEmpty(data) && !"-1".equals(data)) {
                    List<ZixunToutiaoJson> list = null;
                    // For type 1 the body is a JSON array whose third element holds the list;
                    // getString(2) returns that element as text, which Gson then parses.
                    if (type == 1) {
                        Logger.json(data);
                        // For this type the list is the third element of the returned array
                        try {
                            JSONArray array = new JSONArray(data);
                            list = GsonSingleton.getInstance().fromJson(array.getString(2), new TypeToken<List<ZixunToutiaoJson>>() {
                            }.getType());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // For any other type the whole body is the list.
                        list = GsonSingleton.getInstance().fromJson(data, new TypeToken<List<ZixunToutiaoJson>>() {
                        }.getType());
                    }

                    // A null or empty list is reported through _onFailure, not passed to the view.
                    if (list != null && list.size() > 0) {
                        if (SelfTestPresenter.this.getView() != null) {
                            ((HomeInfoView) SelfTestPresenter.this.getView()).showHeadlines(list);
                        }
                    } else {
                        _onFailure(null, new Throwable("没有数据"));

                    }
                } else {
                    _onFailure(null, new Throwable("加载失败"));

                }
            }


        }.unShowDefaultMessage(), type);
    }

    public void loadSelfTestMain(int userId) {
        // Network read with no follow-up; reloadSelfTestMain calls it after its first read.
        NetManagers.getModeImpl().getSelfTestMainViewData(userId, new ResultUICallback(getView()) {
                    @Override
                    public void onNext(Object data) {
                        handleSelfTestMain((SelfTestMainJson) data);
                    }

                    public void handleSelfTestMain(SelfTestMainJson data) {

                        // The data object goes to showSelfTest without a null check.
                        if (SelfTestPresenter.this.getView() != null) {
                            SelfTestPresenter.this.getView().showSelfTest(data);
                        }
                    }
                }
        );
    }

    public void reloadSelfTestMain(final int userId) {
        // The first argument is null and the user id goes second.
        SmDataProvider.getInstance().getMainSelfTestData(null, userId, new ResultUICallback(getView()) {
            @Override
            public void onNext(Object data) {
                handleSelfTestMain((SelfTestMainJson) data);

            }

            public void handleSelfTestMain(SelfTestMainJson data) {
                if (SelfTestPresenter.this.getView() != null) {
                    SelfTestPresenter.this.getView().showSelfTest(data);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();

                // Refresh from the network shortly after the cached data is shown
                new BackgroundTask2(200, TimeUnit.MILLISECONDS, SelfTestPresenter.this.getView()) {
                    @Override
                    public Object doSomethingBackground() {
                        return runInBackground();
                    }

                    public Integer runInBackground() {
                        // The same userId is reused, so the network refresh targets the user the
                        // first read showed.
                        loadSelfTestMain(userId);

                        return 0;
                    }

                }.execute();
            }

        }.unShowDefaultMessage());
    }
}
