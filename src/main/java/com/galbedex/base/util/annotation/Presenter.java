package com.galbedex.base.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标在页面类上，声明页面使用的 Presenter 类，如 {@code @Presenter(UserPresenter.class)}；
 * BaseActivity / BaseFragment 通过 AnnotationProcessor 读取并创建它。
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Presenter {
    Class<?>[] value();
}
