/*
 * Receives a pay-per-view plan response. Each field carries a Gson @SerializedName giving the
 * snake_case JSON key it maps to, so a response such as {"is_subscribed":1} fills isSubscribed.
 * The response carries the currency, the list of PPVPlanItem plans, subscription and coupon
 * indicators, a gateway code, and the code, status and msg trio. There are no constructors; values
 * come from deserialization or from setters.
 */
package com.home.tvod.api.model;

import com.google.gson.annotations.SerializedName;
import com.home.tvod.model.PPVPlanItem;

import java.util.List;

public class GetPPVPlanOutput {

    @SerializedName("currency_symbol")
    private
    String currencySymbol;

    @SerializedName("can_save_card")
    private
    String canSaveCard;

    /**
     * This is a primitive int, so if the key is absent it stays 0, whereas the String fields stay
     * null.
     */
    @SerializedName("code")
    private
    int code;

    @SerializedName("currency_id")
    private
    String currencyId;

    /**
     * This is null, not an empty list, when the "plan" key is missing, so check it before
     * iterating.
     */
    @SerializedName("plan")
    private
    List<PPVPlanItem> plan;

    @SerializedName("status")
    private
    String status;

    /**
     * isSubscribed and isCouponExists arrive as ints; this class does not interpret their values.
     */
    @SerializedName("is_subscribed")
    private
    int isSubscribed;

    /**
     * The JSON key is "msg" but the Java field and its accessors use message. The field can be
     * renamed safely only while the annotation keeps the JSON key.
     */
    @SerializedName("msg")
    private
    String message;

    @SerializedName("is_coupon_exists")
    private
    int isCouponExists;

    @SerializedName("gateway_short_code")
    private
    String gatewayShortCode;

    public void setGatewayShortCode(String gatewayShortCode) {
        this.gatewayShortCode = gatewayShortCode;
    }

    public String getGatewayShortCode() {
        return gatewayShortCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCanSaveCard(String canSaveCard) {
        this.canSaveCard = canSaveCard;
    }

    public String getCanSaveCard() {
        return canSaveCard;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setIsSubscribed(int isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public int getIsSubscribed() {
        return isSubscribed;
    }

    public void setPlan(List<PPVPlanItem> plan) {
        this.plan = plan;
    }

    public List<PPVPlanItem> getPlan() {
        return plan;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public void setIsCouponExists(int isCouponExists) {
        this.isCouponExists = isCouponExists;
    }

    public int getIsCouponExists() {
        return isCouponExists;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
