/*
 * Reads the Presenter annotation from a class, including one inherited from a superclass, and
 * returns the first listed class; later entries are ignored.
 */
package com.galbedex.base.util.annotation;

/**
 * 读取页面类上的 {@link Presenter} 注解。
 */
public class AnnotationProcessor {

    /**
     * 页面声明的第一个 Presenter 类；类（及其父类）没有标注时为 null。
     */
    public static Class<?> getPresenterAnnation(Class<?> clazz) {
        Presenter presenter = clazz.getAnnotation(Presenter.class);
        if (presenter == null || presenter.value().length == 0) {
            return null;
        }
        return presenter.value()[0];
    }
}
