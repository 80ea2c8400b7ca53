package com.galbedex.base.presenter;

/**
 * 按类创建 Presenter：每次调用都新建一个实例，各页面各用各的 Presenter，
 * 不会因为共用而在一个页面销毁时解绑另一个页面。类无法实例化时返回 null。
 */
public class PresenterManager {

    private static final PresenterManager INSTANCE = new PresenterManager();

    private PresenterManager() {
    }

    public static PresenterManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param clazz Presenter 的类，需有无参构造方法
     * @return 新的 Presenter 实例；clazz 为 null 或无法实例化时为 null
     */
    public Object getPresenter(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        try {
            return clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            return null;
        }
    }
}
