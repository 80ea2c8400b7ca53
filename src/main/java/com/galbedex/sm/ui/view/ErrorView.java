/*
 * A marker view type that adds nothing to IBaseViewImpl.
 */
package com.galbedex.sm.ui.view;

import com.galbedex.base.views.impl.IBaseViewImpl;

public interface ErrorView extends IBaseViewImpl{
}
