/*
 * Stand-in for the store's billing service: the response codes that BillingController reports.
 */
package net.robotmedia.billing;

public class BillingRequest {
	public enum ResponseCode {
		/**
		 * The library also has RESULT_OK and other codes.
		 */
		RESULT_SERVICE_UNAVAILABLE
	}
}
