/*
 * A view contract that shows a selected user and takes a position index.
 */
package com.galbedex.sm.ui.view;

import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.views.impl.IBaseViewImpl;

public interface UserSelectView extends IBaseViewImpl{
    void showUser(UserSystem user);
    void setPosition(int position);

}
