/*
 * Stand-in for the Amazon Appstore in-app purchasing API (com.amazon.device.iap), a billing
 * service under the vendor's own licence. Only the members the app calls; it answers unpaid.
 */
package com.amazon.device.iap.model;

/**
 * The store's record of one purchase.
 */
public final class Receipt {
    private final String receiptId;
    private final String sku;

    public Receipt(String receiptId, String sku) {
        this.receiptId = receiptId;
        this.sku = sku;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    /** Receipts of this stand-in are never cancelled. */
    public boolean isCanceled() {
        return false;
    }
}
