/*
 * Stand-in for the Amazon Appstore in-app purchasing API (com.amazon.device.iap), a billing
 * service under the vendor's own licence. Only the members the app calls.
 *
 * It answers unpaid: the user data and the purchase updates hold nothing paid, a purchase request
 * fails (FAILED), and product data lists the SKUs asked for, with no price.
 * setTestPaid(boolean) is for tests only: only tests call this; nothing in the app does.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The store's request API. Every answer goes to the registered listener on the main thread.
 */
public final class PurchasingService {
    /** No real store is behind this stand-in, so it always runs as a sandbox. */
    public static final boolean IS_SANDBOX_MODE = true;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final UserData USER = new UserData(UUID.randomUUID().toString());
    /** Receipts of test purchases not yet fulfilled; they come back in the purchase updates. */
    private static final List<Receipt> UNFULFILLED = new ArrayList<>();
    private static volatile PurchasingListener listener;
    private static volatile boolean testPaid;

    private PurchasingService() {
    }

    /**
     * Only tests call this; nothing in the app does. true makes purchase() succeed with a new
     * receipt (which then shows in the purchase updates until it is fulfilled); false (the
     * default) restores the unpaid answers and forgets those receipts.
     */
    public static void setTestPaid(boolean paid) {
        synchronized (UNFULFILLED) {
            testPaid = paid;
            if (!paid) {
                UNFULFILLED.clear();
            }
        }
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        RequestId id = new RequestId();
        deliver(l -> l.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, USER)));
        return id;
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        RequestId id = new RequestId();
        List<Receipt> receipts;
        synchronized (UNFULFILLED) {
            receipts = new ArrayList<>(UNFULFILLED);
        }
        deliver(l -> l.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id,
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, USER, receipts)));
        return id;
    }

    public static RequestId getProductData(Set<String> skus) {
        RequestId id = new RequestId();
        Map<String, Product> products = new HashMap<>();
        for (String sku : skus) {
            products.put(sku, new Product(sku));
        }
        deliver(l -> l.onProductDataResponse(new ProductDataResponse(id,
                ProductDataResponse.RequestStatus.SUCCESSFUL, products)));
        return id;
    }

    public static RequestId purchase(String sku) {
        RequestId id = new RequestId();
        Receipt receipt = null;
        synchronized (UNFULFILLED) {
            if (testPaid) {
                receipt = new Receipt(UUID.randomUUID().toString(), sku);
                UNFULFILLED.add(receipt);
            }
        }
        PurchaseResponse response = receipt != null
                ? new PurchaseResponse(id, PurchaseResponse.RequestStatus.SUCCESSFUL, USER, receipt)
                : new PurchaseResponse(id, PurchaseResponse.RequestStatus.FAILED, USER, null);
        deliver(l -> l.onPurchaseResponse(response));
        return id;
    }

    /** Marks a receipt as handled: it no longer shows in the purchase updates. */
    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
        synchronized (UNFULFILLED) {
            for (int i = UNFULFILLED.size() - 1; i >= 0; i--) {
                if (UNFULFILLED.get(i).getReceiptId().equals(receiptId)) {
                    UNFULFILLED.remove(i);
                }
            }
        }
    }

    private interface Answer {
        void to(PurchasingListener listener);
    }

    private static void deliver(Answer answer) {
        MAIN.post(() -> {
            PurchasingListener current = listener;
            if (current != null) {
                answer.to(current);
            }
        });
    }
}
