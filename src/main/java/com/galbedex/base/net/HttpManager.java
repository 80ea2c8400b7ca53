package com.galbedex.base.net;

import com.galbedex.base.net.remote.ServerApi;
import com.galbedex.base.net.retrofit.impl.PostModelImpl;

/**
 * 三方登录用的网络入口：用户对象的构建交给 ServerApi.createUserSystem，注册交给 PostModel，
 * 两者都取 NetManagers 里缓存的同一实例。
 */
public class HttpManager {

    /** 构建 UserSystem 的工厂（ServerApiImpl） */
    public static ServerApi getUserSystemFactory() {
        return NetManagers.getPostObject();
    }

    /** 用户注册（register / qqRegister），即 PostModel */
    public static PostModelImpl getUserManager() {
        return NetManagers.getPostModelImpl();
    }
}
