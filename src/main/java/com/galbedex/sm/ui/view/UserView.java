/*
 * A view contract that shows one user's information.
 */
package com.galbedex.sm.ui.view;

import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.views.impl.IBaseViewImpl;

public interface UserView extends IBaseViewImpl{
    void showUserInfo(UserSystem user);
}
