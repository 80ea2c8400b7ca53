/*
 * A checked exception that carries only a message.
 */
package com.galbedex.base.net.retrofit.cacheproviders;

public class SmCacheException extends Exception {

    public SmCacheException(String detailMessage) {
        super(detailMessage);
    }
}
