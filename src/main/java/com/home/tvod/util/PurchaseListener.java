package com.home.tvod.util;


import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.List;

/**
 * Amazon in-app purchasing listener. It passes on what the Amazon store answers, and nothing else:
 * a purchase is reported as successful only when the store's PurchaseResponse says SUCCESSFUL,
 * with the store's receipt. Answers reach the app on the main thread.
 *
 * Built with a PurchaseUpdateListener (a purchase in progress) it reports the store user id, and
 * each purchase's success or failure. Built with a PendingPurchaseUpdateListener (the plan screen's
 * start-up check) it answers each purchase-updates request exactly once: with the first receipt
 * that is not cancelled, or with no purchase when there is none or the request failed.
 */
public class PurchaseListener implements PurchasingListener {
    private static final String TAG = "PurchaseListener";

    private PurchaseUpdateListener purchaseUpdateListener;
    private PendingPurchaseUpdateListener pendingPurchaseUpdateListener;

    public PurchaseListener(PurchaseUpdateListener purchaseUpdateListener) {
        this.purchaseUpdateListener = purchaseUpdateListener;
    }

    public PurchaseListener(PendingPurchaseUpdateListener pendingPurchaseUpdateListener) {
        this.pendingPurchaseUpdateListener = pendingPurchaseUpdateListener;
    }

    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        Util.logD(TAG, "onUserDataResponse: " + status);
        if (purchaseUpdateListener == null) {
            return;
        }
        if (status == UserDataResponse.RequestStatus.SUCCESSFUL && response.getUserData() != null) {
            final String userId = response.getUserData().getUserId();
            Util.runOnMainThread(() -> purchaseUpdateListener.onUserDataResponse(userId));
        } else {
            Util.runOnMainThread(() -> purchaseUpdateListener.onFailure(String.valueOf(status),
                    "The store could not identify the user."));
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        // The product details are not shown anywhere; the purchase itself names the SKU.
        Util.logD(TAG, "onProductDataResponse: " + response.getRequestStatus());
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        Util.logD(TAG, "onPurchaseResponse: " + status);
        if (purchaseUpdateListener == null) {
            return;
        }
        final Receipt receipt = response.getReceipt();
        final UserData userData = response.getUserData();
        if (status == PurchaseResponse.RequestStatus.SUCCESSFUL && receipt != null && userData != null) {
            Util.runOnMainThread(() -> purchaseUpdateListener.onSuccess(receipt, userData));
        } else {
            Util.runOnMainThread(() -> purchaseUpdateListener.onFailure(String.valueOf(status),
                    "The store did not complete the purchase."));
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        Util.logD(TAG, "onPurchaseUpdatesResponse: " + status);
        if (pendingPurchaseUpdateListener == null) {
            return;
        }
        final UserData userData = response.getUserData();
        if (status == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            List<Receipt> receipts = response.getReceipts();
            if (receipts != null) {
                for (final Receipt receipt : receipts) {
                    // A cancelled receipt is no longer a purchase to finish.
                    if (receipt != null && !receipt.isCanceled()) {
                        Util.runOnMainThread(() -> pendingPurchaseUpdateListener.onExistingPurchaseResponse(true, receipt, userData));
                        return;
                    }
                }
            }
            if (response.hasMore()) {
                // The answer comes with the next page.
                PurchasingService.getPurchaseUpdates(false);
                return;
            }
        }
        Util.runOnMainThread(() -> pendingPurchaseUpdateListener.onExistingPurchaseResponse(false, null, userData));
    }

    /**
     * For a purchase in progress.
     */
    public interface PurchaseUpdateListener {
        void onUserDataResponse(String userId);

        void onSuccess(Receipt receipt, UserData userData);

        void onFailure(String errorCode, String errorMessage);
    }

    /**
     * For the check for a purchase left unfinished (paid in the store, not yet recorded).
     */
    public interface PendingPurchaseUpdateListener {
        void onExistingPurchaseResponse(boolean hasExistingPurchase, Receipt receipt, UserData userData);
    }
}
