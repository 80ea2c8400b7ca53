package com.galbedex.base.views.widget.loading;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 页面加载提示：加载中、无数据、无网络、加载失败四种状态，盖在页面内容之上
 */
public interface ILoadingView {

    /** 显示加载中 */
    void loading();

    /** 是否正处于加载中状态（且提示正在显示） */
    boolean isLoading();

    /** 提示是否正在显示（任意状态） */
    boolean isLoadingViewShow();

    /** 显示无数据，提示语为 setDefaultMessage 设置的内容 */
    void loading_empty();

    /** 显示无数据，使用给出的提示语 */
    void loading_empty(String msg);

    /** 显示无数据，使用给出的图片和提示语 */
    void loading_empty(Drawable drawable, String msg);

    /** 显示无网络，可点击重试 */
    void loading_noNet();

    /** 显示加载失败，可点击重试 */
    void loading_failed(String msg);

    /** 隐藏提示，露出页面内容 */
    void dismiss();

    /** 提示的根 View，没有时为 null */
    View getLayoutView();

    /** 设置无数据时的默认提示语 */
    void setDefaultMessage(String msg);

    /** 设置重试按钮的点击事件 */
    void setOnRefreshClickListener(View.OnClickListener listener);
}
