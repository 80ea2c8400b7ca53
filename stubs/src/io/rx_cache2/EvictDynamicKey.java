/* Stand-in for RxCache's EvictDynamicKey (io.rx_cache2, not served by any registry here): a working replacement, see internal/RxCache. */
package io.rx_cache2;

/**
 * When true, the records stored under the call's dynamic key (all its groups) are dropped before
 * the loader runs.
 */
public class EvictDynamicKey {
    private final boolean evict;

    public EvictDynamicKey(boolean evict) {
        this.evict = evict;
    }

    public boolean toEvict() {
        return evict;
    }
}
