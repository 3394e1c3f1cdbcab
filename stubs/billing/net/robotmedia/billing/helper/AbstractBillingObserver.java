/*
 * Stand-in for the store's billing service: the observer that BillingController reports to.
 */
package net.robotmedia.billing.helper;

import android.app.Activity;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

public abstract class AbstractBillingObserver {
	/**
	 * Held only in memory; the library keeps it in preferences.
	 */
	private boolean transactionsRestored;

	/** The stand-in needs nothing of the activity. */
	public AbstractBillingObserver(Activity activity) {
	}

	public abstract void onBillingChecked(boolean supported);

	public abstract void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);

	public abstract void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);

	public abstract void onSubscriptionChecked(boolean supported);

	public void onTransactionsRestored() {
		transactionsRestored = true;
	}

	public boolean isTransactionsRestored() {
		return transactionsRestored;
	}
}
