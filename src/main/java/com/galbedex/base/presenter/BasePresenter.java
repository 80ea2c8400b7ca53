/*
 * Holds a view reference and tracks RxJava subscriptions for a presenter; bindView attaches the
 * view, and unBindView detaches it and disposes every tracked subscription.
 */
package com.galbedex.base.presenter;

import com.galbedex.base.views.impl.IBaseViewImpl;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePresenter<V extends IBaseViewImpl> {
	private V mView;
	private List<Disposable> subscriptionSparseArray = new ArrayList<>();

	public void bindView(V view) {
		this.mView = view;
	}

	public void unBindView() {
		if (mView != null) {
			mView = null;
		}
		// Dispose every tracked subscription before forgetting them
		for (Disposable subscription : subscriptionSparseArray) {
			if (subscription != null) {
				subscription.dispose();
			}
		}
		// Leaves the list empty, so the presenter can be bound again and start tracking afresh.
		subscriptionSparseArray.clear();
	}

	/**
	 * Returns null before bindView or after unBindView.
	 */
	public V getView() {
		return mView;
	}

	public void addSubscription(Disposable subscription) {
		// Skips duplicates so each subscription is listed once.
		if (!subscriptionSparseArray.contains(subscription)) {
			subscriptionSparseArray.add(subscription);
		}
	}

	public void unsubscribe(Disposable subscription) {
		if (subscriptionSparseArray.contains(subscription)) {
			subscriptionSparseArray.remove(subscription);
		}
		// Disposes even a subscription that was never added.
		if (subscription != null) {
			subscription.dispose();
		}
	}
}
