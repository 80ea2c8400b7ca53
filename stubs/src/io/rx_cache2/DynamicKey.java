/* Stand-in for RxCache's DynamicKey (io.rx_cache2, RxCache 1.8.x for RxJava 2, published on JitPack, which no registry here serves): a working replacement, see internal/RxCache. */
package io.rx_cache2;

/**
 * Key that keeps one cached record per value for a provider.
 */
public class DynamicKey {
    private final Object dynamicKey;

    public DynamicKey(Object dynamicKey) {
        this.dynamicKey = dynamicKey;
    }

    public Object getDynamicKey() {
        return dynamicKey;
    }
}
