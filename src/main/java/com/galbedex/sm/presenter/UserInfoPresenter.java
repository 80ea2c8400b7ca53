/*
 * Fetches another user's profile for a UserView, with a logged-in user required as the viewer.
 * Both methods report "请您先登录" to the view when user is null. Otherwise they request the profile by
 * target id and viewer id and pass the result to showUserInfo only while a view is attached.
 * loadOtherUser goes through SmDataProvider with string ids and a callback built without the view;
 * loadOtherUserById uses NetManagers with int ids and gives the view to its callback.
 */
package com.galbedex.sm.presenter;

import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.sm.ui.view.UserView;

/**
 * <p>Description  : UserInfoPresenter.java , mvp UserInfoPresenter.
 */

public class UserInfoPresenter extends BasePresenter<UserView> {
    /**
     * 查询对方的用户信息
     *
     * @param targetId
     * @param user
     */
   public void loadOtherUser(int targetId, UserSystem user){
       // The login check comes before any request, so no call is made for a null user.
       if (user == null) {
           if (getView() != null) {
               getView().onLoadDataFailed("请您先登录");
           }
       } else {
           // Both ids are sent as decimal strings; for example, target 42 and viewer 7 become "42"
           // and "7". The third argument is null.
           SmDataProvider.getInstance().getOtherUserInfo(String.valueOf(targetId), String.valueOf(user.getUserId()), null, new ResultUICallback() {
               @Override
               public void onNext(Object o) {

                   showUserInfo((UserSystem) o);
               }

               public void showUserInfo(final UserSystem userSystem) {


                   // The view may detach before the response arrives, so it is checked on each
                   // delivery.
                   if (UserInfoPresenter.this.getView() != null) {
                       UserInfoPresenter.this.getView().showUserInfo(userSystem);
                   }
               }
           }.unShowDefaultMessage());
       }

   }


    public void loadOtherUserById(int targetId, UserSystem user){

        if (user == null) {

            if (getView() != null) {
                getView().onLoadDataFailed("请您先登录");
            }
        } else {

            // Unlike loadOtherUser, the callback receives the view and does not call
            // unShowDefaultMessage.
            NetManagers.getModeImpl().getOtherUserById(targetId, user.getUserId(), new ResultUICallback(getView()) {
                @Override
                public void onNext(Object o) {
                    showUserInfo((UserSystem) o);
                }

                public void showUserInfo(final UserSystem userSystem) {

                    if (UserInfoPresenter.this.getView() != null) {
                        UserInfoPresenter.this.getView().showUserInfo(userSystem);
                    }
                }
            });

        }
    }

}
