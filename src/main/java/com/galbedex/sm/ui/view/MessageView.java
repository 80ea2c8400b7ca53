/*
 * A view contract that shows one text message.
 */
package com.galbedex.sm.ui.view;

import com.galbedex.base.views.impl.IBaseViewImpl;

public interface MessageView extends IBaseViewImpl{
    void showMessage(String msg);
}
