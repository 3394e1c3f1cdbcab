/*
 * Stand-in for the store's billing service: one purchase that BillingController holds.
 */
package net.robotmedia.billing.model;

public class Transaction {
	public enum PurchaseState {
		/**
		 * The library also has CANCELLED and REFUNDED.
		 */
		PURCHASED
	}

	public String productId;
	public PurchaseState purchaseState;

	public Transaction(String productId, PurchaseState purchaseState) {
		this.productId = productId;
		this.purchaseState = purchaseState;
	}
}
