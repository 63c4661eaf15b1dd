/*
 * Stand-in for the Amazon Appstore in-app purchasing API (com.amazon.device.iap), a billing
 * service under the vendor's own licence. Only the members the app calls; it answers unpaid.
 */
package com.amazon.device.iap.model;

/**
 * What the app did with a purchase receipt.
 */
public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE
}
