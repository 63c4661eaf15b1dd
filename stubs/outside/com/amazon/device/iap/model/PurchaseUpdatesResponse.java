/*
 * Stand-in for the Amazon Appstore in-app purchasing API (com.amazon.device.iap), a billing
 * service under the vendor's own licence. Only the members the app calls; it answers unpaid.
 */
package com.amazon.device.iap.model;

import java.util.List;

/**
 * Answer to PurchasingService.getPurchaseUpdates(reset): the receipts the app still has to handle.
 */
public final class PurchaseUpdatesResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final UserData userData;
    private final List<Receipt> receipts;

    public PurchaseUpdatesResponse(RequestId requestId, RequestStatus requestStatus, UserData userData, List<Receipt> receipts) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.userData = userData;
        this.receipts = receipts;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    /** All receipts come in one answer. */
    public boolean hasMore() {
        return false;
    }
}
