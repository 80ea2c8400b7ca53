/* Stand-in for RxCache's DynamicKeyGroup (io.rx_cache2, not served by any registry here): a working replacement, see internal/RxCache. */
package io.rx_cache2;

/**
 * Key plus group: one cached record per (key, group) pair for a provider.
 */
public class DynamicKeyGroup {
    private final Object dynamicKey;
    private final Object group;

    public DynamicKeyGroup(Object dynamicKey, Object group) {
        this.dynamicKey = dynamicKey;
        this.group = group;
    }

    public Object getDynamicKey() {
        return dynamicKey;
    }

    public Object getGroup() {
        return group;
    }
}
