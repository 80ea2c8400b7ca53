/*
 * Loads the home screen's data for a CartoonListView: pages of relax cartoons and of free tests.
 * Each callback casts the result and forwards it only while a view is still attached.
 * reloadFreeTest first asks SmDataProvider for the test list and, when that request completes,
 * calls loadFreeTest for the same page and type, so the view can receive two lists in a row.
 */
package com.galbedex.sm.presenter;

import com.galbedex.base.dao.entity.CustomFortuneJson;
import com.galbedex.base.dao.entity.MainTestViewJson;
import com.galbedex.base.dao.entity.SmCartoon;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider;
import com.galbedex.base.net.retrofit.callback.ResultListUICallback;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.sm.ui.view.CartoonListView;

import java.util.List;

/**
 * 主 页Presenter
 */
public class HomePresenter extends BasePresenter<CartoonListView> {
    private CustomFortuneJson fortuneJson;


    public void loadRelaxCartoons(int page) {
        NetManagers.getModeImpl().getMainRelaxCartoon(page, new ResultListUICallback(getView()){
            @Override
            public void onNext(Object o) {

                showCartoons((List<SmCartoon>)o );
            }

            public void showCartoons(List<SmCartoon> data) {
                // The response may arrive after the view has detached, so the view is checked
                // before use.
                if (HomePresenter.this.getView() != null) {
                    HomePresenter.this.getView().showCartoons(data);
                }
            }
        }.unShowDefaultMessage());

    }

    public void loadFreeTest(final int type, final int page) {

        NetManagers.getModeImpl().getMainFreeTest(page, type, new ResultUICallback(getView()){
            @Override
            public void onNext(Object o) {

                showMainTestList((MainTestViewJson)o );
            }

            public void showMainTestList (MainTestViewJson json) {

                if (HomePresenter.this.getView() != null) {
                    HomePresenter.this.getView().showMainTestList(json);
                }

            }
        });

    }

    public void reloadFreeTest(final int type, final int page) {

        // Only page is forwarded here; the type argument is fixed at 0 and the next argument is
        // null, whatever type the caller passed.
        SmDataProvider.getInstance().getMainFreeTest(page, 0, null, new ResultUICallback(getView()){
            @Override
            public void onNext(Object o) {

                showMainTestList((MainTestViewJson)o );
            }

            public void showMainTestList (MainTestViewJson json) {

                // Unlike loadFreeTest, a null result is dropped here rather than handed to the
                // view.
                if (HomePresenter.this.getView() != null && json != null) {
                    HomePresenter.this.getView().showMainTestList(json);
                }
            }
            @Override
            public void onComplete() {
                super.onComplete();
                // Runs after the provider request finishes and then fetches again through
                // NetManagers with the caller's type and page.
                loadFreeTest(type, page);
            }
        }.unShowDefaultMessage());

    }
}
