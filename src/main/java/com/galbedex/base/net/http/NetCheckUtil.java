package com.galbedex.base.net.http;

/**
 * 网络检查工具, 由 NetManagers.getNetCheckUtil 缓存一个实例.
 */
public class NetCheckUtil {
}
