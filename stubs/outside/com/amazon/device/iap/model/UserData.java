/*
 * Stand-in for the Amazon Appstore in-app purchasing API (com.amazon.device.iap), a billing
 * service under the vendor's own licence. Only the members the app calls; it answers unpaid.
 */
package com.amazon.device.iap.model;

/**
 * The store's user.
 */
public final class UserData {
    private final String userId;

    public UserData(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
