/* Stand-in for RxCache's EvictDynamicKeyGroup (io.rx_cache2, not served by any registry here): a working replacement, see internal/RxCache. */
package io.rx_cache2;

/**
 * When true, only the record of the call's (key, group) pair is dropped before the loader runs.
 */
public class EvictDynamicKeyGroup extends EvictDynamicKey {

    public EvictDynamicKeyGroup(boolean evict) {
        super(evict);
    }
}
