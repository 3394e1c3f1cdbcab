/*
 * Stand-in for the store's billing service (no registry serves the billing library, and a store is
 * not rebuilt here). It answers unpaid: billing is reported supported, a restore finds nothing, a
 * purchase request buys nothing. Only a test's own call reports billing unsupported or records a
 * purchase.
 */
package net.robotmedia.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class BillingController {
	private static final List<AbstractBillingObserver> observers = new ArrayList<AbstractBillingObserver>();
	private static final List<Transaction> transactions = new ArrayList<Transaction>();
	private static boolean billingSupported = true;

	public static void registerObserver(AbstractBillingObserver observer) {
		observers.add(observer);
	}

	public static void unregisterObserver(AbstractBillingObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Answers at once, on the caller's thread, from the flag that setBillingSupported sets, and
	 * ignores the context; the library asks the store's billing service instead.
	 */
	public static void checkBillingSupported(Context context) {
		for (AbstractBillingObserver observer : new ArrayList<AbstractBillingObserver>(observers)) {
			observer.onBillingChecked(billingSupported);
		}
	}

	public static void restoreTransactions(Context context) {
		for (AbstractBillingObserver observer : new ArrayList<AbstractBillingObserver>(observers)) {
			observer.onTransactionsRestored();
		}
	}

	/** Buys nothing: the observers hear that the request did not complete. */
	public static void requestPurchase(Context context, String itemId, boolean confirm, String developerPayload) {
		for (AbstractBillingObserver observer : new ArrayList<AbstractBillingObserver>(observers)) {
			observer.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
		}
	}

	/**
	 * Holds only what recordPurchase added, unlike the library, which reads transactions stored on
	 * the device.
	 */
	public static List<Transaction> getTransactions(Context context) {
		return new ArrayList<Transaction>(transactions);
	}

	/** For tests only: how checkBillingSupported answers from now on. */
	public static void setBillingSupported(boolean supported) {
		billingSupported = supported;
	}

	/** For tests only: records a purchase of itemId and tells the observers. */
	public static void recordPurchase(String itemId) {
		transactions.add(new Transaction(itemId, Transaction.PurchaseState.PURCHASED));
		for (AbstractBillingObserver observer : new ArrayList<AbstractBillingObserver>(observers)) {
			observer.onPurchaseStateChanged(itemId, Transaction.PurchaseState.PURCHASED);
		}
	}

	/** For tests only: back to the first state, unpaid and supported, with no observer. */
	public static void reset() {
		observers.clear();
		transactions.clear();
		billingSupported = true;
	}
}
