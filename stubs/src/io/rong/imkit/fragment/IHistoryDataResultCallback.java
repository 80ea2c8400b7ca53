/* Stand-in for the RongCloud IMKit (not served by any registry here): the answer of a
   conversation-list load. */
package io.rong.imkit.fragment;

public interface IHistoryDataResultCallback<T> {
    void onResult(T data);

    void onError();
}
